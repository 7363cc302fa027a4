/*
 * Opens the event log at a caller-given path as schema version 1 and creates the testlog table on
 * first open.
 */
package com.bramerix.lib.logging.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDatabaseHelper extends SQLiteOpenHelper {

    public LogDatabaseHelper(Context context, String path) {
        super(context, path, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id INTEGER PRIMARY KEY aliases the rowid, so inserts that omit it get a new id.
        db.execSQL("CREATE TABLE testlog(_id INTEGER PRIMARY KEY ,eventName TEXT,eventValue TEXT,time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
