/*
 * Answers two login questions from stored preferences each time it is asked, with no cached state.
 */
package com.bravano.vvportal.helper.account;

import com.Shijiets.acvXRu.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.helper.AppSettings;

/**
 * The signed-in account is the "user_id" stored in the app's "account" preferences by the sign-in
 * service; guest login is a setting with a resource default.
 */
public class AccountHelper {
    public static boolean isLoggedIn() {
        // Mode 0 is MODE_PRIVATE; a missing user_id reads as empty and counts as logged out.
        return !VVPApplication.instance.getSharedPreferences("account", 0).getString("user_id", "").isEmpty();
    }

    public static boolean isGuestLoginEnabled() {
        // A guest_login value stored in the settings file wins; otherwise the boolean resource
        // applies.
        return AppSettings.preferences().getBoolean("guest_login",
                VVPApplication.instance.getResources().getBoolean(R.bool.guest_login_enabled));
    }
}
