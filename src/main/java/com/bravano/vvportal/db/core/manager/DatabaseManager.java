/*
 * Process-wide counter around one AppDatabase. The first openDatabase builds it, later calls
 * return the same object, and each call must be matched by one closeDatabase. All three methods
 * lock on their instance, so the count and the field change together.
 */
package com.bravano.vvportal.db.core.manager;

import com.bravano.vvportal.VVPApplication;

/**
 * Hands out the app database and counts its users: the database closes when the last one calls
 * closeDatabase.
 */
public class DatabaseManager {
    private static DatabaseManager instance;

    private AppDatabase database;
    private int openCount;

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public synchronized AppDatabase openDatabase() {
        // The post-increment tests the old count: going from 0 to 1 builds a new helper, so after
        // a full close the next open gets a fresh one rather than the closed one.
        if (openCount++ == 0) {
            database = new AppDatabase(VVPApplication.instance);
        }
        return database;
    }

    public synchronized void closeDatabase() {
        openCount--;
        // Closes only when the count lands exactly on 0, which is why each close must pair with
        // one earlier open.
        if (openCount == 0) {
            database.close();
        }
    }
}
