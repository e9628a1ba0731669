package com.app.pokktsdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The offer database: table tbl_offer holds one row per cached offer, with the paths of its video
 * and banner, its expiry (epoch ms) and when it was last played (use_date, 0 until played).
 */
public class DataBase {

    private static final String DATABASE_NAME = "tellalin_offers.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * One helper, and so one connection, shared by every DataBase of the process; each open holds a
     * reference to it that close gives back, so threads never close it under one another.
     */
    private static OpenHelper helper;
    private static Context helperContext;
    private final Context context;
    private SQLiteDatabase database;

    public DataBase(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void open() {
        synchronized (DataBase.class) {
            if (helper == null || helperContext != context) {
                helper = new OpenHelper(context);
                helperContext = context;
            }
            database = helper.getWritableDatabase();
            database.acquireReference();
        }
    }

    public void close() {
        if (database != null) {
            database.releaseReference();
            database = null;
        }
    }

    /**
     * All columns of the table's rows, optionally filtered and ordered; distinct is 1 for distinct rows.
     */
    public Cursor query(String table, int distinct, String selection, String orderBy) {
        return query(table, distinct, selection, null, null, null, orderBy);
    }

    public Cursor query(String table, int distinct, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return database.query(distinct == 1, table, null, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    /**
     * Sets each column to the value at the same index in the rows the where clause selects.
     */
    public int update(String table, String[] columns, String[] values, String whereClause, String[] whereArgs) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            contentValues.put(columns[i], values[i]);
        }
        return database.update(table, contentValues, whereClause, whereArgs);
    }

    public long insert(String table, ContentValues values) {
        return database.insert(table, null, values);
    }

    /**
     * @return true when at least one row was deleted
     */
    public boolean delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs) > 0;
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE tbl_offer (offer_id TEXT PRIMARY KEY, url TEXT, video_file_name TEXT,"
                    + " image_file_name TEXT, expiry INTEGER, use_date INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS tbl_offer");
            onCreate(db);
        }
    }
}
