/*
 * Abstract base for a launch screen whose subclass supplies four callbacks. When storage is
 * mounted, a step posted to the main looper calls onConfigLoaded with a new empty config and no
 * error, then routeAfterSplash, in that order. The login guide is one AlertDialogFragment kept
 * under a fixed tag, so a guide restored after recreation is found again and given a fresh
 * listener. Log in starts sign-in, closes the guide and reports onDismissed; the other button
 * reports onSkipped.
 */
package com.bravano.vvportal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.Shijiets.acvXRu.R;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.helper.account.SignInService;
import com.bravano.vvportal.listener.DialogListener;
import com.bravano.vvportal.model.ErrorInfo;
import com.bravano.vvportal.model.LaunchConfig;
import com.bravano.vvportal.storage.StorageUtils;

/**
 * The launch screen's base: it notes the start time, and once the subclass's onCreate has
 * returned it hands over the launch config and routes on. It also holds the login guide.
 */
public abstract class InitLaunchActivity extends Activity {
    /**
     * Used both as the fragment tag and as the dialog's "who", and showLogin and dismissGuide find
     * the guide only through it.
     */
    private static final String LOGIN_GUIDE = "LOGIN_GUIDE";

    /**
     * Wall-clock millis taken at the start of onCreate, left for subclasses to compare against.
     */
    protected long startTime;

    /**
     * Always called on the main thread with a new empty LaunchConfig and a null ErrorInfo, just
     * before routeAfterSplash.
     */
    protected abstract void onConfigLoaded(LaunchConfig config, ErrorInfo errorInfo);

    public abstract void routeAfterSplash();

    // Skip on the login guide.
    public abstract void onSkipped();

    // The login guide closed without a skip.
    public abstract void onDismissed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        // Posted, so it runs after the subclass's onCreate has finished setting up. Without
        // storage the launch stops at the subclass's storage alert.
        if (StorageUtils.isStorageAvailable()) {
            // This Handler is bound to the main looper, since onCreate runs there.
            new Handler().post(() -> {
                onConfigLoaded(new LaunchConfig(), null);
                routeAfterSplash();
            });
        }
    }

    // The guide offers Log in and, when skippable, Skip; a restored guide is reused.
    protected void showLogin(boolean skippable) {
        // After recreation the fragment manager brings the dialog back under the tag, but not its
        // listener field, so the existing dialog is reused and only the listener is set again
        // below.
        AlertDialogFragment guide = (AlertDialogFragment) getFragmentManager().findFragmentByTag(LOGIN_GUIDE);
        if (guide == null) {
            // Not cancelable and not closed by outside taps, so it leaves only through its
            // buttons; a null negative text leaves out the Skip button.
            guide = AlertDialogFragment.newInstance(LOGIN_GUIDE, null, getString(R.string.login_guide_message),
                    getString(R.string.login), skippable ? getString(R.string.skip) : null, false, false);
            guide.show(getFragmentManager(), LOGIN_GUIDE);
        }
        guide.setListener(new DialogListener() {
            @Override
            public void onAlertButtonClick(String who, View btn) {
                // button1 is the platform id of an AlertDialog's positive button, here Log in; the
                // only other button this guide can have is Skip.
                if (btn.getId() == android.R.id.button1) {
                    SignInService.signIn(InitLaunchActivity.this);
                    dismissGuide();
                    onDismissed();
                } else {
                    // Skip leaves the guide open; closing it is up to the subclass's onSkipped,
                    // for example through dismissGuide.
                    onSkipped();
                }
            }
        });
    }

    protected void dismissGuide() {
        AlertDialogFragment guide = (AlertDialogFragment) getFragmentManager().findFragmentByTag(LOGIN_GUIDE);
        if (guide != null) {
            // Allowing state loss lets this run after onSaveInstanceState without throwing.
            guide.dismissAllowingStateLoss();
        }
    }
}
