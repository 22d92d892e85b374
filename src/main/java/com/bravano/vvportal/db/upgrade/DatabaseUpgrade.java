/*
 * Holds two schema steps for the series channel name data: a background migration and the SQL that
 * creates its table and index.
 */
package com.bravano.vvportal.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.db.core.manager.AppDatabase;
import com.bravano.vvportal.db.core.manager.DatabaseManager;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.helper.SchemaUpdater;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class DatabaseUpgrade {

    public static void runSeriesMigrationAsync() {
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter observableEmitter) {
                // Opens the database on an io thread and always releases it in finally, so each
                // open is paired with a close even when the update throws; errors are only logged.
                AppDatabase db = DatabaseManager.getInstance().openDatabase();
                try {
                    SchemaUpdater.applyVersion(db, 1498528574);
                } catch (Exception e) {
                    AppLogger.logError(e);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    public static void createSeriesChannelTable(SQLiteDatabase db) {
        // These are plain CREATE statements, and SQLite raises an error if the table or index
        // already exists, so call this only on a database that lacks them.
        String sqlSeries = "CREATE TABLE " + "series_channel_name" +
                "(page_id INTEGER DEFAULT 0," +
                "target_app_id INTEGER DEFAULT 0," +
                "name_text TEXT DEFAULT '')";
        db.execSQL(sqlSeries);

        String sqlIndex = "CREATE INDEX " + "tbl_series_channel_name_pi_tai" +
                " ON " +
                "series_channel_name" +
                "(page_id,target_app_id)";
        db.execSQL(sqlIndex);
    }
}
