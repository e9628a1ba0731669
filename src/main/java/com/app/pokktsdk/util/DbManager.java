package com.app.pokktsdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.app.pokktsdk.enums.DownloadType;

/**
 * Records downloaded offer files in the offer database.
 */
public class DbManager {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Keeps one row per offer: the file goes in the video or image column by download type, and the
     * expiry becomes now plus the given days. A new row starts with use_date 0 (never played).
     */
    public static synchronized void addOrUpdateOffer(Context context, String offerId, String expiryDays, String url,
                                                     String fileName, DownloadType downloadType) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put(downloadType == DownloadType.VIDEO_DOWNLOAD ? "video_file_name" : "image_file_name", fileName);
        values.put("expiry", System.currentTimeMillis() + Long.parseLong(expiryDays.trim()) * DAY_MILLIS);

        DataBase db = new DataBase(context);
        Cursor cursor = null;
        try {
            db.open();
            cursor = db.query("tbl_offer", 1, "offer_id=?", new String[]{offerId}, null, null, null);
            if (cursor.getCount() > 0) {
                String[] columns = values.keySet().toArray(new String[0]);
                String[] columnValues = new String[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    columnValues[i] = values.getAsString(columns[i]);
                }
                db.update("tbl_offer", columns, columnValues, "offer_id=?", new String[]{offerId});
            } else {
                values.put("offer_id", offerId);
                values.put("use_date", 0);
                db.insert("tbl_offer", values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }
}
