/*
 * Reads and writes rows of compute_record, where a JSON text is looked up by five values: book id,
 * font size, line spacing, font id and orientation. Callers pass an AppDatabase they have already
 * opened, for example through DatabaseManager; the repository holds no state of its own.
 */
package com.bravano.vvportal.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.db.core.manager.AppDatabase;

import java.sql.SQLException;

/**
 * The pagination records, one JSON text per book, font size, line spacing, font and orientation.
 */
public class ComputeRecordRepository {
    /**
     * With no fields, one shared instance serves every caller.
     */
    private static final ComputeRecordRepository INSTANCE = new ComputeRecordRepository();

    public static ComputeRecordRepository getInstance() {
        return INSTANCE;
    }

    // The saved record, or "" when there is none.
    public String getComputeRecord(AppDatabase db, int bookId, int fontSize, float lineSpacing, int fontId,
                                   boolean landscape) throws SQLException {
        // Line spacing is matched against its TEXT column in the same String.valueOf form that
        // saveComputeRecord writes, so 1.5f is stored and queried as "1.5".
        try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT json_text FROM compute_record WHERE book_id = ?"
                        + " AND font_size = ? AND line_spacing = ? AND font_id = ? AND landscape = ?",
                new String[]{String.valueOf(bookId), String.valueOf(fontSize), String.valueOf(lineSpacing),
                        String.valueOf(fontId), landscape ? "1" : "0"})) {
            // The primary key allows at most one row; no row gives an empty string, never null.
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } catch (android.database.SQLException e) {
            // The platform's unchecked SQLException is rewrapped as the checked java.sql one the
            // signature declares, so callers must handle it.
            throw new SQLException(e);
        }
    }

    // Replaces any record saved under the same key.
    public void saveComputeRecord(AppDatabase db, int bookId, int fontSize, float lineSpacing, int fontId,
                                  boolean landscape, String jsonText) {
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("font_size", fontSize);
        values.put("line_spacing", String.valueOf(lineSpacing));
        values.put("font_id", fontId);
        values.put("landscape", landscape);
        values.put("json_text", jsonText);
        // A clash on the five-column primary key deletes the old row and inserts this one.
        db.getWritableDatabase().insertWithOnConflict("compute_record", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
