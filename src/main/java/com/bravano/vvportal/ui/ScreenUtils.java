/*
 * Reports whether the app's current resource configuration is landscape; any other orientation
 * counts as not.
 */
package com.bravano.vvportal.ui;

import android.content.res.Configuration;

import com.bravano.vvportal.VVPApplication;

public class ScreenUtils {
    public static boolean isLandscape() {
        return VVPApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
