/*
 * Runs a numbered schema step against the app database once. It checks schema_version for the
 * number and, if the number is absent, runs the matching step and records the number in one
 * transaction, so step and record commit or roll back together. Only one step number is known; any
 * other throws.
 */
package com.bravano.vvportal.helper;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.db.core.manager.AppDatabase;
import com.bravano.vvportal.db.upgrade.DatabaseUpgrade;

/**
 * Applies a schema step once, by its version, and notes it in schema_version so that a second
 * call changes nothing.
 */
public class SchemaUpdater {
    public static void applyVersion(AppDatabase database, int version) {
        SQLiteDatabase db = database.getWritableDatabase();
        if (DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM schema_version WHERE version = ?",
                new String[]{String.valueOf(version)}) > 0) {
            return;
        }

        db.beginTransaction();
        try {
            if (version == 1498528574) {
                DatabaseUpgrade.createSeriesChannelTable(db);
            } else {
                // Thrown inside the transaction, so nothing is marked done and the finally rolls
                // everything back.
                throw new IllegalArgumentException("unknown schema version " + version);
            }
            ContentValues values = new ContentValues();
            values.put("version", version);
            // insertOrThrow fails on a duplicate version key, which also rolls back the step.
            db.insertOrThrow("schema_version", null, values);
            // Without this mark, endTransaction rolls back both the step and its record.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
