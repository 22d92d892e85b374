/*
 * SQLite helper for the file vvportal.db at version 1. The first getReadableDatabase or
 * getWritableDatabase call runs onCreate, which makes the schema_version ledger and
 * compute_record. onUpgrade is empty, so later tables come only through steps applied from
 * outside.
 */
package com.bravano.vvportal.db.core.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database. Schema steps after the first version are applied by
 * SchemaUpdater and noted in schema_version.
 */
public class AppDatabase extends SQLiteOpenHelper {
    public AppDatabase(Context context) {
        // While the version stays 1, onUpgrade is never called.
        super(context, "vvportal.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE schema_version(version INTEGER PRIMARY KEY)");
        // The composite primary key gives one row per book and display setting, and it is the key
        // the repository's CONFLICT_REPLACE replaces on.
        db.execSQL("CREATE TABLE compute_record(book_id INTEGER, font_size INTEGER, line_spacing TEXT, font_id INTEGER,"
                + " landscape INTEGER, json_text TEXT, PRIMARY KEY(book_id, font_size, line_spacing, font_id, landscape))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
