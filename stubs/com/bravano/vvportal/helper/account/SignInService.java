// Stand-in for the sign-in service, which is not rebuilt here: it signs nobody in.
package com.bravano.vvportal.helper.account;

import android.app.Activity;

public class SignInService {
    // Returns whether a user was signed in: never.
    public static boolean signIn(Activity activity) {
        return false;
    }
}
