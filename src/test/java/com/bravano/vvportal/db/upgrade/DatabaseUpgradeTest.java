/*
 * Runs the series-table migration against the Robolectric database with RxJava's IO scheduler
 * swapped for trampoline. The async work therefore finishes before each call returns, and its
 * results can be queried at once. One test checks that a second run adds nothing and logs nothing.
 * The other checks that a failing step logs one line under VVPortal and leaves no open handle.
 */
package com.bravano.vvportal.db.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.db.core.manager.DatabaseManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {
    @Before
    public void runBackgroundWorkInPlace() {
        // Every scheduler requested as Schedulers.io() becomes trampoline, which runs the task on
        // the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void restore() {
        // reset drops the handler, so later tests get the real IO scheduler back.
        RxJavaPlugins.reset();
    }

    private static long count(String sql) {
        // Each openDatabase is paired with closeDatabase in finally, even when the query throws.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase().getReadableDatabase();
        try {
            return DatabaseUtils.longForQuery(db, sql, null);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void seriesMigrationCreatesTableAndIndexOnce() {
        DatabaseUpgrade.runSeriesMigrationAsync();
        assertEquals(1, count("SELECT COUNT(*) FROM sqlite_master WHERE name = 'tbl_series_channel_name_pi_tai'"));
        assertEquals(3, count("SELECT COUNT(*) FROM pragma_table_info('series_channel_name')"));

        DatabaseUpgrade.runSeriesMigrationAsync();
        assertTrue(ShadowLog.getLogsForTag("VVPortal").isEmpty());
        assertEquals(1, count("SELECT COUNT(*) FROM sqlite_master WHERE name = 'series_channel_name'"));
    }

    @Test
    public void failedStepIsLoggedAndClosesTheDatabase() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase().getWritableDatabase();
        // A table with this name but only one column makes a migration step fail; the test expects
        // that failure to be logged, not thrown.
        db.execSQL("CREATE TABLE series_channel_name(page_id INTEGER)");
        DatabaseManager.getInstance().closeDatabase();

        DatabaseUpgrade.runSeriesMigrationAsync();
        assertEquals(1, ShadowLog.getLogsForTag("VVPortal").size());

        db = DatabaseManager.getInstance().openDatabase().getWritableDatabase();
        DatabaseManager.getInstance().closeDatabase();
        // One more open and close should leave the database closed; if the failed migration had
        // left an open without its close, it would still be open here.
        assertFalse("every open was closed", db.isOpen());
    }
}
