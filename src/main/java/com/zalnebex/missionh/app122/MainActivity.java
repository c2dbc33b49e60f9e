/*
 * Hosts the App122 Processing sketch full-screen inside a FrameLayout, on top of TimedActivity's
 * inactivity timer and brightness handling. onCreate sets brightness mode to manual and builds the
 * frame. It adds the sketch fragment only on first creation, and otherwise looks it up by tag.
 * Touches restore TimedActivity.BRIGHTNESS, which the parent's onCreate sets, so super.onCreate
 * must run first.
 */
package com.zalnebex.missionh.app122;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import processing.core.PApplet;

public class MainActivity extends TimedActivity {
    private final static String MAIN_FRAGMENT_TAG = "main_fragment";
    PApplet fragment;

    private ContentResolver cResolver;
    int viewId = 0x1000;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
	super.onCreate (savedInstanceState);
	Window window = getWindow();
	// Android requires window features to be requested before setContentView, or it throws.
	requestWindowFeature(Window.FEATURE_NO_TITLE); 

	window.setFlags (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	window.setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Get the content resolver
        cResolver = getContentResolver();
	// Set the system to manual mode
	android.provider.Settings.System.putInt (cResolver,android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, 
						android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	FrameLayout frame = new FrameLayout(this);
	// The id lets the fragment transaction name this frame as its container.
	frame.setId (viewId);
	setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // After recreation the FragmentManager restores the fragment itself, so adding another
        // would stack a second sketch.
        if (savedInstanceState == null) {
	    fragment = new App122();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add (frame.getId(), fragment, MAIN_FRAGMENT_TAG).commit();
        } 
	else {
            FragmentManager fm = getFragmentManager();
	    fragment = (PApplet) fm.findFragmentByTag(MAIN_FRAGMENT_TAG);
        }
    }
 // Wake up upon touch event
    @Override
    public boolean onTouchEvent (MotionEvent event) {
	android.provider.Settings.System.putInt (cResolver,android.provider.Settings.System.SCREEN_BRIGHTNESS,TimedActivity.BRIGHTNESS);
	return true;
    }
    @Override
    public void onBackPressed () {
	// The sketch hears about Back first; super then finishes the activity.
	fragment.onBackPressed();
	super.onBackPressed();
    }
}
