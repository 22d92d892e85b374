/*
 * Application object that publishes itself through a static field, reads the app type from
 * resources, and records the cache and documents folder paths. Other code can then reach these
 * without a Context. The executor is one background thread shared by the whole app.
 */
package com.bravano.vvportal;

import android.app.Application;
import android.content.Intent;

import com.Shijiets.acvXRu.R;
import com.bravano.vvportal.activity.MainActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VVPApplication extends Application {
    public static VVPApplication instance;

    public final AppInfo appInfo = new AppInfo();
    public final PathConfig pathConfig = new PathConfig();
    // One background thread, so record saves run in the order they were made.
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the static helpers in this app reach resources and preferences
        // through this field, so they work only after onCreate has run.
        instance = this;
        appInfo.appType = getResources().getInteger(R.integer.app_type);
        pathConfig.cacheDir = getCacheDir().getAbsolutePath();
        File documents = new File(getFilesDir(), "documents");
        // The mkdirs result is ignored; a folder that already exists is fine, and the path is
        // stored either way.
        documents.mkdirs();
        pathConfig.documentDir = documents.getAbsolutePath();
    }

    /**
     * Only the target class changes, so the caller's extras and flags stay on the intent.
     */
    public void prepareMainIntent(Intent intent) {
        intent.setClass(this, MainActivity.class);
    }

    public static class AppInfo {
        public int appType;
    }

    public static class PathConfig {
        public String cacheDir;
        public String documentDir;
    }
}
