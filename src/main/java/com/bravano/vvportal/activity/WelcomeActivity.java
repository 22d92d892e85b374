/*
 * Shows the welcome image, then either opens the main screen or asks for login, and blocks startup
 * when storage is unavailable. onCreate has two paths. Without storage it shows an alert whose
 * button exits the process. With storage it sets up the layout, the handler and launch defaults.
 * routeAfterSplash chooses between showLogin and launchWithSplashDelay, which holds the screen
 * until 2.5 seconds after startTime before calling launchMainScreen. The destroyed flag, set in
 * onDestroy, keeps a delayed launch from starting the main screen once the activity is gone.
 */
package com.bravano.vvportal.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.Shijiets.acvXRu.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bugfix.BugFixHelper;
import com.bravano.vvportal.model.ErrorInfo;
import com.bravano.vvportal.model.LaunchConfig;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.listener.DialogListener;
import com.bravano.vvportal.storage.StorageUtils;
import com.bravano.vvportal.ui.ScreenUtils;
import com.bravano.vvportal.helper.AppSettings;
import com.bravano.vvportal.helper.account.AccountHelper;

public class WelcomeActivity extends InitLaunchActivity {
    /**
     * Created anew in every onCreate because a dialog fragment restored by the FragmentManager
     * does not keep its listener, so the listener must be set on the restored fragment again.
     */
    private SdCardAlertListener alertListener;
    /**
     * Only created when storage is available; it posts the delayed launch.
     */
    private Handler handler;
    private boolean destroyed;

    private void initDefaults(Bundle savedInstanceState) {
        // Runs only on a fresh start, not on recreation, and changes the launch mode only while it
        // is still 0.
        if (savedInstanceState == null && AppSettings.getLaunchMode() == 0) {
            AppSettings.setLaunchMode(2);
        }
    }

    private void reattachAlertListener() {
        AlertDialogFragment alertDialogFragment = (AlertDialogFragment) getFragmentManager().findFragmentByTag("ALERT_SD_CARD_ERROR");

        if (alertDialogFragment != null) {
            alertDialogFragment.setListener(alertListener);
        }
    }

    private void showSdCardErrorDialog() {
        FragmentManager fm = getFragmentManager();

        AlertDialogFragment alertDialogFragment = (AlertDialogFragment) fm.findFragmentByTag("ALERT_SD_CARD_ERROR");

        // Reuses a dialog the FragmentManager already restored, so recreation does not stack a
        // second alert; only a missing dialog is built and shown.
        if (alertDialogFragment == null) {
            Resources res = getResources();
            String strSdCardNotFound = res.getString(R.string.sts_14001);
            String strReturnToHome = res.getString(R.string.sts_14020);

            alertDialogFragment = AlertDialogFragment.newInstance("ALERT_SD_CARD_ERROR", null, strSdCardNotFound, strReturnToHome, null, false, false);
            alertDialogFragment.show(fm, "ALERT_SD_CARD_ERROR");
        }

        // Set in both cases, since a restored fragment has lost its listener.
        alertDialogFragment.setListener(alertListener);
    }

    // keeps the welcome screen visible for at least 2.5 seconds after start
    private void launchWithSplashDelay() {
        long now = System.currentTimeMillis();
        // Example: if 1000 ms have passed since startTime, the launch is posted with a 1500 ms
        // delay; at 2500 ms or more it runs at once.
        if (now - startTime < 2500L) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchMainScreen();
                }
            }, 2500L - (now - startTime));
        } else {
            launchMainScreen();
        }
    }

    private void launchMainScreen() {
        // The posted runnable is never removed, so this guard stops a delayed call from starting
        // the main screen after onDestroy.
        if (!destroyed) {
            Intent intent = new Intent();
            VVPApplication.instance.prepareMainIntent(intent);
            Uri uri = getIntent().getData();
            // A URI that opened this activity is passed on to the main screen, marked with
            // START_FROM_QR.
            if (uri != null) {
                intent.setData(uri);
                intent.putExtra("START_FROM_QR", true);
            }
            startActivity(intent);
            finish();

            // Runs after the main screen has been started and finish has been requested.
            BugFixHelper.apply(getApplication());
        }
    }

    public void routeAfterSplash() {
        // For app type 2 the main screen opens without login only when the user is logged in, or
        // when guest login is enabled and login was skipped earlier; every other type launches
        // directly.
        if (VVPApplication.instance.appInfo.appType == 2) {
            if (AccountHelper.isLoggedIn()) {
                launchWithSplashDelay();
            } else {
                if (AccountHelper.isGuestLoginEnabled()) {
                    if (AppSettings.isLoginSkipped()) {
                        launchWithSplashDelay();
                    } else {
                        showLogin(true);
                    }
                } else {
                    showLogin(true);
                }
            }
        } else {
            launchWithSplashDelay();
        }
    }

    @Override
    protected void onConfigLoaded(LaunchConfig config, ErrorInfo errorInfo) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without storage no layout or handler is set up; only the alert is shown, and its button
        // ends the process.
        if (!StorageUtils.isStorageAvailable()) {
            super.onCreate(savedInstanceState);
            alertListener = new SdCardAlertListener();
            showSdCardErrorDialog();
        } else {
            super.onCreate(savedInstanceState);

            handler = new Handler();

            setContentView(R.layout.activity_welcome);

            ImageView imageView = findViewById(R.id.iv_wel);

            // Picks the welcome image that matches the current orientation.
            if (ScreenUtils.isLandscape()) {
                imageView.setImageResource(R.mipmap.bg_welcome_land);
            } else {
                imageView.setImageResource(R.mipmap.bg_welcome);
            }

            initDefaults(savedInstanceState);

            alertListener = new SdCardAlertListener();
            reattachAlertListener();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onSkipped() {
        dismissGuide();
        launchMainScreen();
        // Both callbacks record the skip, so on later starts with guest login enabled
        // routeAfterSplash bypasses the login screen.
        AppSettings.setLoginSkipped(true);
    }

    @Override
    public void onDismissed() {
        AppSettings.setLoginSkipped(true);
        launchMainScreen();
    }

    class SdCardAlertListener extends DialogListener {
        @Override
        public void onAlertButtonClick(String who, View btn) {
            // Alerts with other tags are ignored.
            if (who.equals("ALERT_SD_CARD_ERROR")) {
                System.exit(0);
            }
        }
    }
}
