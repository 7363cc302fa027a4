/*
 * Opens the test-config database at a fixed external-storage path, returning null when the file is
 * absent or opening throws.
 */
package com.bramerix.lib.logging.database;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class AutoTestDatabase {
    private static String dbPath = "/storage/emulated/0/Android/data/com.example.autotestconfig/files/databases/autotest.db";

    public static SQLiteDatabase openDatabase() {
        SQLiteDatabase database = null;
        try {
            final File databaseFile = new File(dbPath);
            // The exists check keeps openOrCreateDatabase from creating an empty file.
            if (databaseFile.exists()) {
                database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return database;
    }
}
