/*
 * Runs one cold start from end to end and prints what it sees without asserting anything. It finds
 * the launcher activity through the package manager, sets it up, and prints the resource name of
 * the splash image. It then lets the main looper run for three seconds, reports any dialog that is
 * showing, and sets up whatever activity the splash started. The run passes whenever no step
 * throws.
 */
package com.bravano.vvportal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.Shijiets.acvXRu.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in its host: the launcher activity that the manifest names runs under
 * Robolectric, on a device with storage, through its splash to the screen it hands over to.
 * Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.bravano.vvportal.activity.WelcomeActivity", "com.bravano.vvportal.activity.InitLaunchActivity"})
public class AppLauncher {
    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest names no launcher activity, and
        // the next line would then throw a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is loaded by name from the intent's component, so nothing here is
        // tied to one activity; asSubclass throws ClassCastException for a non-Activity, and
        // setup() runs create, start, postCreate, resume and visible.
        Activity welcome = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ImageView image = welcome.findViewById(R.id.iv_wel);
        System.out.println("started " + welcome.getLocalClassName() + ", showing "
                + app.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId()));

        // Three seconds on the paused main looper runs every message posted in that span, which is
        // past the 2.5 s splash delay that LaunchTest expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("showing the dialog: " + shadowOf(dialog).getMessage());
        }
        // Gives the oldest recorded startActivity intent, or null when the splash started nothing,
        // for example while a dialog holds it.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("went to " + main.getLocalClassName() + (main.isFinishing() ? "" : ", which is running"));
        }
    }
}
