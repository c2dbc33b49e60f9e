package com.zalnebex.missionh.app122;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

// Activity that sets a timeout on itself that launches the mother app
public class TimedActivity extends Activity {
    /**
     * 30 seconds without user interaction before MOTHER is launched.
     */
    public static final long RESET_TIMEOUT = 30000; //in milliseconds
    public static final String MOTHER = "com.zalnebex.missionh.app121";
    public static int BRIGHTNESS;
    private ContentResolver  cResolver;
    // Reference for a timed callback
    public static Handler appResetHandler = new Handler() {
	@Override
	public void handleMessage (Message m) {
	}
    };
    private Runnable appResetCallback = new Runnable() {
	// Runs once the timeout passes: the screen is dimmed to 0, MOTHER, where installed, is brought
	// up in a new or cleared task, and this activity finishes.
	@Override
	public void run () {
	    // Turn down brightness
	    android.provider.Settings.System.putInt (cResolver,android.provider.Settings.System.SCREEN_BRIGHTNESS,0);
	    Intent motherIntent = getPackageManager().getLaunchIntentForPackage (MOTHER);
	    if (motherIntent != null) {
		motherIntent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity (motherIntent);
	    }
	    finish();
	}
    };
    @Override
    protected void onCreate (Bundle savedInstanceState) {
	super.onCreate (savedInstanceState);
        cResolver = getContentResolver();
        TimedActivity.BRIGHTNESS = 255;
	android.provider.Settings.System.putInt (cResolver,android.provider.Settings.System.SCREEN_BRIGHTNESS,TimedActivity.BRIGHTNESS);
    }
    public void resetTimer () {
	// Removing first keeps at most one pending callback, so every interaction restarts the 30 s
	// count.
	appResetHandler.removeCallbacks (appResetCallback);
	appResetHandler.postDelayed (appResetCallback, RESET_TIMEOUT);

    }
    public void stopTimer () {
	appResetHandler.removeCallbacks (appResetCallback);
    }
    @Override
    public void onUserInteraction () {
	resetTimer();
    }
    @Override
    public void onResume () {
	super.onResume();
	resetTimer();
    }

    @Override
    public void onStop () {
	super.onStop();
	// A stopped activity must not launch MOTHER; onResume starts the timer again.
	stopTimer();
    }
};
