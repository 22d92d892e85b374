/*
 * Hooks the application's activity lifecycle so that, each time an activity is destroyed, two
 * private served-view fields of the input method manager are read by reflection. Either field is
 * cleared when it still points into that activity. apply registers this callback once per
 * application object, and every other lifecycle callback does nothing.
 */
package com.bravano.vvportal.bugfix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Works around the platform leak where InputMethodManager keeps the views of a destroyed activity
 * in mServedView and mNextServedView.
 */
public class BugFixHelper {
    /**
     * The last application registered; a repeat call with the same object returns early, so
     * callbacks are not stacked.
     */
    private static Application appliedTo;

    // Registers the workaround once for the application.
    public static synchronized void apply(Application application) {
        if (appliedTo == application) {
            return;
        }
        appliedTo = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                // The service is fetched through the dying activity, and both fields are checked
                // on that same manager instance.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                for (String name : new String[]{"mServedView", "mNextServedView"}) {
                    releaseView(imm, name, activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    // Clears the field when it holds a view of the given activity; a platform without the field
    // is left alone.
    private static void releaseView(InputMethodManager imm, String fieldName, Activity activity) {
        try {
            Field field = InputMethodManager.class.getDeclaredField(fieldName);
            // setAccessible can throw an unchecked exception where reflective access is blocked;
            // the catch below takes that too and leaves the field untouched.
            field.setAccessible(true);
            Object view = field.get(imm);
            // Only a view whose context is this very activity is cleared; a view belonging to
            // another, still living activity stays, so input keeps working there.
            if (view instanceof View && ((View) view).getContext() == activity) {
                field.set(imm, null);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // not this platform's layout
        }
    }
}
