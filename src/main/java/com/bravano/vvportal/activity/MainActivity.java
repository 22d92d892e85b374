/*
 * Empty main screen; VVPApplication.prepareMainIntent points intents here.
 */
package com.bravano.vvportal.activity;

import android.app.Activity;

public class MainActivity extends Activity {
}
