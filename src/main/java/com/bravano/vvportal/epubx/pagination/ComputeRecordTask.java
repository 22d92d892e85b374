/*
 * AsyncTask that writes one pagination record off the main thread. doInBackground takes a
 * reference to the shared database through DatabaseManager and saves the record under its
 * five-part key. It releases that reference in a finally block, so a failed save still lets go of
 * it.
 */
package com.bravano.vvportal.epubx.pagination;

import android.os.AsyncTask;

import com.bravano.vvportal.database.dao.ComputeRecordRepository;
import com.bravano.vvportal.db.core.manager.AppDatabase;
import com.bravano.vvportal.db.core.manager.DatabaseManager;

/**
 * Saves a pagination record in the background. A record that continues a partial one holds all
 * of its sections too, so either kind replaces what was saved under the same key.
 */
public class ComputeRecordTask extends AsyncTask<Void, Void, Void> {
    private final int bookId;
    private final int fontSize;
    private final float lineSpacing;
    private final int fontId;
    private final boolean landscape;
    /**
     * Written as is into json_text.
     */
    private final String jsonText;

    public ComputeRecordTask(int bookId, int fontSize, float lineSpacing, int fontId, boolean landscape,
                             String jsonText, boolean pendingCompute) {
        this.bookId = bookId;
        this.fontSize = fontSize;
        this.lineSpacing = lineSpacing;
        this.fontId = fontId;
        this.landscape = landscape;
        this.jsonText = jsonText;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Each task holds its own reference, so concurrent tasks and other users keep the database
        // open until the last one has closed.
        AppDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            ComputeRecordRepository.getInstance().saveComputeRecord(db, bookId, fontSize, lineSpacing, fontId, landscape, jsonText);
        } finally {
            // Being in finally, the count drops even when the save throws; without it the database
            // would never reach a count of 0 and close.
            DatabaseManager.getInstance().closeDatabase();
        }
        return null;
    }
}
