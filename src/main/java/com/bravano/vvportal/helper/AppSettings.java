/*
 * Static accessors over the private preferences file, each reading or writing one key with a fixed
 * default: launch mode 0, login not skipped, and a server URL from a string resource. Writes use
 * apply, so they return before reaching disk.
 */
package com.bravano.vvportal.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.Shijiets.acvXRu.R;
import com.bravano.vvportal.VVPApplication;

/**
 * The app's settings, kept in its preferences file "settings".
 */
public class AppSettings {
    /**
     * Looked up on every call through the application instance, so VVPApplication.onCreate must
     * already have run; AccountHelper reads its guest_login flag from here too.
     */
    public static SharedPreferences preferences() {
        return VVPApplication.instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static int getLaunchMode() {
        return preferences().getInt("launch_mode", 0);
    }

    public static void setLaunchMode(int mode) {
        preferences().edit().putInt("launch_mode", mode).apply();
    }

    public static boolean isLoginSkipped() {
        return preferences().getBoolean("login_skipped", false);
    }

    public static void setLoginSkipped(boolean skipped) {
        preferences().edit().putBoolean("login_skipped", skipped).apply();
    }

    // The content server's address, e.g. "http://127.0.0.1:8080"; the resource gives the default.
    public static String getServerUrl() {
        // A stored server_url overrides the resource; ApiClient appends paths that begin with a
        // slash, so the value should not end with one.
        return preferences().getString("server_url", VVPApplication.instance.getString(R.string.server_url));
    }
}
