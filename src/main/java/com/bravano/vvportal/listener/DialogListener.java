/*
 * Callback for dialog button presses, given the dialog's tag and the pressed button view.
 */
package com.bravano.vvportal.listener;

import android.view.View;

public abstract class DialogListener {
    public abstract void onAlertButtonClick(String who, View btn);
}
