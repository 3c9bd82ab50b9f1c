package org.petero.droidfish.activities;

import android.app.Activity;

/**
 * Stand-in for DroidFish's settings screen (see DroidFish): an empty screen the app opens.
 */
public class Preferences extends Activity {
}
