package com.app.pokktsdk.listeners;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;

/**
 * Receives a task's outcome on the main thread; the strings are the task's result values.
 */
public interface TaskCallback {

    void success(Context context, TellalinConfig tellalinConfig, String[] results);

    void failure(Context context, TellalinConfig tellalinConfig, String[] results);
}
