package com.app.pokktsdk.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's log. Errors are always logged; debug and info lines only while logging is on
 * (setDebug). Every logged line is kept so exportLog can write it to a file.
 */
public class Logger {

    private static final String TAG = "Tellalin";
    private static final int MAX_KEPT_LINES = 2000;

    private static volatile boolean shouldLog = false;
    private static final List<String> keptLines = new ArrayList<>();

    public static void setShouldLog(Context context, boolean value) {
        shouldLog = value;
    }

    public static boolean getShouldLog() {
        return shouldLog;
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
        keep("E", message);
    }

    public static void d(String message) {
        if (shouldLog) {
            Log.d(TAG, String.valueOf(message));
            keep("D", message);
        }
    }

    public static void i(String message) {
        if (shouldLog) {
            Log.i(TAG, String.valueOf(message));
            keep("I", message);
        }
    }

    public static void printStackTrace(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
        keep("E", message + " " + throwable);
    }

    public static void printStackTrace(Throwable throwable) {
        printStackTrace(throwable.getMessage(), throwable);
    }

    public static void showToast(Context context, String message) {
        if (shouldLog) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the kept lines to tellalin_log.txt in the app's files folder and logs where.
     */
    public static void exportLog(Context context) {
        File file = new File(context.getFilesDir(), "tellalin_log.txt");
        try (FileWriter writer = new FileWriter(file)) {
            synchronized (keptLines) {
                for (String line : keptLines) {
                    writer.write(line + "\n");
                }
            }
            e("Log exported to " + file.getAbsolutePath());
            showToast(context, "Log exported to " + file.getAbsolutePath());
        } catch (IOException ex) {
            printStackTrace("Log export failed", ex);
        }
    }

    private static void keep(String level, String message) {
        synchronized (keptLines) {
            if (keptLines.size() == MAX_KEPT_LINES) {
                keptLines.remove(0);
            }
            keptLines.add(System.currentTimeMillis() + " " + level + " " + message);
        }
    }
}
