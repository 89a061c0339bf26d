/*
 * Stores saved recordings in one SQLite table and reads them back as RecordingItem objects.
 * onCreate builds the table the first time the database is opened. getRecordingItems queries the
 * four data columns sorted by _id and maps each row, in that order, to a RecordingItem.
 */
package com.dramedor.mobimpmessaging.tool;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The recordings saved on the device: one table with each recording's name, file path, length in
 * ms and the time it was added.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "saved_recordings.db";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "saved_recordings";
    public static final String COLUMN_NAME = "recording_name";
    public static final String COLUMN_FILE_PATH = "file_path";
    public static final String COLUMN_LENGTH = "length";
    public static final String COLUMN_TIME_ADDED = "time_added";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is AUTOINCREMENT, so each new row gets a larger id than any before it, and sorting
        // by _id in getRecordingItems gives insertion order.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT, " + COLUMN_FILE_PATH + " TEXT, "
                + COLUMN_LENGTH + " INTEGER, " + COLUMN_TIME_ADDED + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every saved recording, in the order they were added.
     */
    public ArrayList<RecordingItem> getRecordingItems() {
        ArrayList<RecordingItem> items = new ArrayList<RecordingItem>();
        // The projection order fixes the indexes read below: 0 is the name, 1 the path, 2 the
        // length and 3 the time added.
        Cursor c = getReadableDatabase().query(TABLE_NAME, new String[]{COLUMN_NAME, COLUMN_FILE_PATH,
                COLUMN_LENGTH, COLUMN_TIME_ADDED}, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                items.add(new RecordingItem(c.getString(0), c.getString(1), c.getLong(2), c.getLong(3)));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            c.close();
        }
        return items;
    }
}
