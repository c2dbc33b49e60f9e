package com.zalnebex.missionh.app122;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class App122Test {

    /** A private field of the sketch's objects, read as the screen would show it. */
    static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field found = type.getDeclaredField(name);
                found.setAccessible(true);
                return found.get(owner);
            } catch (NoSuchFieldException e) {
                // Declared higher up.
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    @Test
    public void startShowsTheSketchWithItsInstructionAndKeepsOneSketchOnRecreate() throws Exception {
        ActivityController<MainActivity> controller = Device.start();
        MainActivity activity = controller.get();
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        App122 sketch = (App122) activity.fragment;
        assertSame(sketch, activity.getFragmentManager().getFragments().get(0));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(
                RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(255, Device.brightness());
        assertTrue((Boolean) field(sketch.substrat, "__flagConsigne"));

        controller.recreate();
        activity = controller.get();
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        assertSame(activity.getFragmentManager().findFragmentByTag("main_fragment"), activity.fragment);
    }
}
