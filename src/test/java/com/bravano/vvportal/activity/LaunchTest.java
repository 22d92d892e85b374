/*
 * Checks the launch paths of WelcomeActivity under Robolectric with a paused main looper. The
 * paths are the splash image, the deep-link hand-over to MainActivity after 2.5 s, the login guide
 * for appType 2 (skip and log in), and the storage alert that ends the process. Each test moves
 * time with idleFor and reads started intents from the application's shadow, so a launch only
 * shows once the looper has run past the splash delay. mountStorage runs before each test, so only
 * the storage test sees storage missing.
 */
package com.bravano.vvportal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.Shijiets.acvXRu.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.helper.AppSettings;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
// Instrumented, so that the splash's System.currentTimeMillis follows the test's clock.
@Config(instrumentedPackages = {"com.bravano.vvportal.activity.WelcomeActivity", "com.bravano.vvportal.activity.InitLaunchActivity"})
public class LaunchTest {
    // The application whose shadow records every startActivity; nextStarted reads from it.
    private Application app;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = VVPApplication.instance;
    }

    private ActivityController<WelcomeActivity> launch(Intent intent) {
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
    }

    private Intent nextStarted() {
        // Intents come out in start order and each call consumes one, so a second call with no new
        // start gives null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launchShowsWelcomeAndHandsOverAfterSplash() throws Exception {
        // The intent's data must reach MainActivity unchanged, which is checked with equals below.
        Uri uri = Uri.parse("vvportal://book/7");
        ActivityController<WelcomeActivity> controller = launch(new Intent(Intent.ACTION_MAIN, uri));
        WelcomeActivity activity = controller.get();

        ImageView image = activity.findViewById(R.id.iv_wel);
        assertEquals(R.mipmap.bg_welcome, shadowOf(image.getDrawable()).getCreatedFromResId());
        // A launch carrying data is expected to store launch mode 2 and to hand over with
        // START_FROM_QR true.
        assertEquals(2, AppSettings.getLaunchMode());

        // 2000 ms and then another 600 ms bracket the splash delay: nothing may start by 2.0 s and
        // MainActivity must have started by 2.6 s, so a delay outside that window fails one of the
        // two checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull("the splash stays 2.5 s", nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(uri, main.getData());
        assertTrue(main.getBooleanExtra("START_FROM_QR", false));
        assertTrue(activity.isFinishing());

        // BugFixHelper now releases the input method's hold on the destroyed screen's views.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // mServedView is a hidden field reached by reflection; pointing it at the splash's image
        // imitates the input method holding one of its views, and destroy is then expected to
        // clear it.
        Field served = InputMethodManager.class.getDeclaredField("mServedView");
        served.setAccessible(true);
        served.set(imm, image);
        controller.destroy();
        assertNull(served.get(imm));
    }

    @Test
    public void loginGuideSkipStoresSkipAndGoesOn() {
        // Set on the shared application before the launch, so the splash sees appType 2 and shows
        // the login guide.
        VVPApplication.instance.appInfo.appType = 2;
        launch(new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With appType 2 and no stored choice, the guide takes the place of any hand-over.
        assertNull(nextStarted());

        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // The negative button is the guide's skip; idle() then runs the work that the click posted
        // before the checks.
        guide.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppSettings.isLoginSkipped());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginGateLetsSkippedGuestsThroughAndLogInGoesOn() {
        VVPApplication.instance.appInfo.appType = 2;
        // A stored skip is expected to let this first launch straight through to MainActivity.
        AppSettings.setLoginSkipped(true);
        launch(new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // commit writes synchronously, so the next launch already sees guest_login false, and the
        // stored skip then no longer lets the guest through.
        AppSettings.preferences().edit().putBoolean("guest_login", false).commit();
        launch(new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull("guests must log in", nextStarted());
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button logs in; the guide must close and MainActivity must start.
        guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guide.isShowing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void storageAlertButtonEndsTheProcess() {
        // Overrides the MEDIA_MOUNTED set in mountStorage, so this splash sees no storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Only create() at first, so the activity can be inspected before start and resume.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).create();
        // The system ends an activity whose onCreate skips Activity.onCreate.
        assertTrue(ReflectionHelpers.getField(controller.get(), "mCalled"));
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull("no storage, no launch", nextStarted());

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // Compared with the app's own strings rather than literal text, so the check does not
        // depend on translation.
        assertEquals(app.getString(R.string.sts_14001), shadowOf(alert).getMessage().toString());
        assertEquals(app.getString(R.string.sts_14020), alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // System.exit must not end the test JVM, so a SecurityManager whose checkExit throws turns
        // the exit into an exception carrying its status; the empty checkPermission lets the
        // install and every other check pass.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Reached only if the click did not call System.exit.
            fail("the process should end");
        } catch (SecurityException e) {
            // Status 0: the button is expected to end the process as a normal exit.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so later tests and the runner's own exit are not blocked by the
            // throwing manager.
            System.setSecurityManager(previous);
        }
    }
}
