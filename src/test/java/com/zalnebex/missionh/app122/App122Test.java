/*
 * Tests that drive MainActivity and its App122 sketch as a device would, using the taps, waits and
 * frames of Device, and then check the sketch's private state through reflection. Before each
 * test, start() installs the sibling apps, launches the activity and calls begin(), which takes a
 * snapshot of every group while the box still holds them all. The helpers go from the sketch's
 * substrat to the groups box, the result rows and the category buttons. Tests locate each group
 * through that snapshot, because tapping a group removes it from the live box arrays.
 */
package com.zalnebex.missionh.app122;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's jobs, run as the device runs them (see Device): taps go to the activity, and a frame
 * is drawn after each. The sketch shuffles its buttons and groups at each start, so tap positions
 * are read from the objects it built.
 */
@RunWith(RobolectricTestRunner.class)
public class App122Test {
    /**
     * These are category indexes shared by buttons, result rows and group columns; the loops run
     * from AGES up to FAMILLES_ALT, excluding it, and FAMILLES_ALT indexes the extra "32" group
     * that the FAMILLES row also needs.
     */
    static final int AGES = App122.Substrat.AGES;
    static final int AMITIES = App122.Substrat.AMITIES;
    static final int FAMILLES = App122.Substrat.FAMILLES;
    static final int LOISIRS = App122.Substrat.LOISIRS;
    static final int TRAVAILS = App122.Substrat.TRAVAILS;
    static final int FAMILLES_ALT = App122.Substrat.FAMILLES_ALT;
    /**
     * These are the values that getEtat() returns: the test expects INACTIF with one group in a
     * row, ACTIF from two, and OK after a passing validation.
     */
    static final int ACTIF = App122.Categorie.STATUS_ACTIF;
    static final int INACTIF = App122.Categorie.STATUS_INACTIF;
    static final int OK = App122.Categorie.STATUS_OK;

    ActivityController<MainActivity> controller;
    MainActivity activity;
    App122 sketch;
    /** Every group by set (0 for "12", 1 for "32") and category, wherever it stands now. */
    App122.Groupe[][] groups;

    /** A private field of the sketch's objects. */
    static Object field(Object owner, String name) {
        // getDeclaredField sees only the fields a class itself declares, so the search climbs the
        // superclasses; the match nearest the runtime class wins if a name repeats.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field found = type.getDeclaredField(name);
                // Without this, get() on a private field throws IllegalAccessException.
                found.setAccessible(true);
                return found.get(owner);
            } catch (NoSuchFieldException e) {
                // Declared higher up.
            } catch (IllegalAccessException e) {
                // Wrapping the failure as an AssertionError fails the test without making every
                // helper declare checked exceptions.
                throw new AssertionError(e);
            }
        }
        // This is reached once Object has been searched too, for instance when a field name is
        // misspelt.
        throw new AssertionError("no field " + name);
    }

    @Before
    public void start() {
        // Device.start installs the mother and next apps before building the activity, and the
        // launch tests rely on those apps being present.
        begin(Device.start());
    }

    void begin(ActivityController<MainActivity> started) {
        controller = started;
        activity = controller.get();
        sketch = (App122) activity.fragment;
        // shown() returns the box's live arrays, which the sketch empties as groups are placed, so
        // shallow copies taken before any tap keep every group at its category index.
        groups = new App122.Groupe[][] {shown()[0].clone(), shown()[1].clone()};
    }

    Object state(String name) {
        return field(sketch.substrat, name);
    }

    App122.GroupesBox box() {
        // The substrat's "__groupes" is the box, and the box's own "__groupes" holds the group
        // arrays.
        return (App122.GroupesBox) state("__groupes");
    }

    /** The groups that stand in the groups box, by set and category. */
    App122.Groupe[][] shown() {
        return (App122.Groupe[][]) field(box(), "__groupes");
    }

    App122.BoxResultat result() {
        return (App122.BoxResultat) state("__resultat");
    }

    App122.Categorie button(int category) {
        return ((App122.Categorie[]) field(state("__commandes"), "__boutons"))[category];
    }

    App122.Groupe[] row(int category) {
        // Each row has three slots; the tests compare rows against arrays of length 3.
        return ((App122.Groupe[][]) field(result(), "__categories"))[category];
    }

    boolean selected(App122.Categorie button) {
        // The comparison is by identity: a button counts as selected only while its current label
        // is the very object at index 0 of its labels.
        return field(button, "__label") == ((Object[]) field(button, "__labels"))[0];
    }

    void tapOn(App122.Zone zone) {
        // Integer halving rounds the centre down, so a zone 75 wide at x 100 is tapped at x 137.
        Device.tap(activity, zone.getPosX() + zone.getWidth() / 2, zone.getPosY() + zone.getHeight() / 2);
    }

    /** Consigne and the messages are no zones, but keep their place and size alike. */
    void tapOnMessage(Object message) {
        // The same centre arithmetic, read from raw fields, because these objects are no Zone.
        Device.tap(activity, (int) field(message, "__posX") + (int) field(message, "__width") / 2,
                (int) field(message, "__posY") + (int) field(message, "__height") / 2);
    }

    /** Shows the group's set, then taps the group. */
    void take(App122.Groupe group) {
        // The matching set is shown first, because only groups of the shown set respond to a tap.
        tapOn((App122.Zone) field(box(), group.getType() == App122.Groupe.AGE_12 ? "__btn12" : "__btn32"));
        tapOn(group);
    }

    /** Fills every row: the "12" group of set12[row], then the row's own "32" group(s). */
    void fillRows(int... set12) {
        // FAMILLES_ALT is excluded as a row, because its group is placed into the FAMILLES row.
        for (int category = AGES; category < FAMILLES_ALT; category++) {
            tapOn(button(category));
            // set12[row] picks which "12" group goes into that row; 0..7 fills every row rightly,
            // and swapping two entries makes both of those rows wrong.
            take(groups[0][set12[category]]);
            take(groups[1][category]);
            if (category == FAMILLES) take(groups[1][FAMILLES_ALT]);
        }
    }

    void validate() {
        tapOn((App122.Zone) state("__bouton_valider"));
    }

    Intent nextStarted() {
        // Robolectric removes the intent it returns, so a second call gives the next launch or
        // null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startShowsTheSketchWithItsInstructionAndKeepsOneSketchOnRecreate() {
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        assertSame(sketch, activity.getFragmentManager().getFragments().get(0));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(
                activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(255, Device.brightness());
        assertTrue((Boolean) state("__flagConsigne"));

        // recreate() builds a new activity, so the activity field has to be read again.
        controller.recreate();
        activity = controller.get();
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        assertSame(activity.getFragmentManager().findFragmentByTag("main_fragment"), activity.fragment);
    }

    @Test
    public void instructionHidesOnATapAndItsButtonShowsItAgain() {
        tapOnMessage(state("__consigne"));
        assertFalse((Boolean) state("__flagConsigne"));
        tapOn((App122.Zone) state("__bouton_consigne"));
        assertTrue((Boolean) state("__flagConsigne"));
    }

    @Test
    public void aTapOnACategorySelectsIt() {
        tapOn(button(LOISIRS));
        assertTrue(selected(button(LOISIRS)));
        assertEquals(LOISIRS, field(result(), "__type"));
        tapOn(button(AGES));
        assertTrue(selected(button(AGES)));
        assertFalse(selected(button(LOISIRS)));
        assertEquals(AGES, field(result(), "__type"));
    }

    @Test
    public void theSetButtonsSwitchWhichGroupsCanBeTapped() {
        // This finds the "32" group standing exactly where the AGES "12" group stands, so one tap
        // point hits whichever set is shown.
        App122.Groupe under12 = groups[0][AGES];
        App122.Groupe under32 = null;
        for (App122.Groupe group : groups[1]) {
            if (group.getPosX() == under12.getPosX() && group.getPosY() == under12.getPosY()) under32 = group;
        }
        tapOn(button(LOISIRS));
        tapOn((App122.Zone) field(box(), "__btn32"));
        assertEquals(App122.Groupe.AGE_32, field(box(), "__flag"));
        tapOn(under12);
        assertSame(under32, row(LOISIRS)[0]);
        tapOn((App122.Zone) field(box(), "__btn12"));
        assertEquals(App122.Groupe.AGE_12, field(box(), "__flag"));
        tapOn(under12);
        assertSame(under12, row(LOISIRS)[1]);
    }

    @Test
    public void aTappedGroupFillsTheFirstFreeSlotOfTheSelectedRowUpToThree() {
        // No category is selected yet, so the tapped group stays in the box.
        take(groups[0][AGES]);
        assertSame(groups[0][AGES], shown()[0][AGES]);

        tapOn(button(AGES));
        take(groups[0][AGES]);
        assertArrayEquals(new Object[] {groups[0][AGES], null, null}, row(AGES));
        assertNull(shown()[0][AGES]);
        assertEquals(INACTIF, button(AGES).getEtat());
        take(groups[1][AGES]);
        assertEquals(ACTIF, button(AGES).getEtat());
        take(groups[0][LOISIRS]);
        assertEquals(ACTIF, button(AGES).getEtat());
        // The AGES row already holds three groups, so this fourth one is refused and stays in the
        // box.
        take(groups[1][LOISIRS]);
        assertArrayEquals(new Object[] {groups[0][AGES], groups[1][AGES], groups[0][LOISIRS]}, row(AGES));
        assertSame(groups[1][LOISIRS], shown()[1][LOISIRS]);
    }

    @Test
    public void aTapOnAPlacedGroupSendsItBackToItsSetAndPlace() {
        App122.Groupe group = groups[1][AGES];
        int x = group.getPosX();
        int y = group.getPosY();
        tapOn(button(AGES));
        take(groups[0][AGES]);
        take(group);
        assertEquals(ACTIF, button(AGES).getEtat());
        // With the other set shown, the group still goes back to its own.
        tapOn((App122.Zone) field(box(), "__btn12"));
        tapOn(group);
        assertArrayEquals(new Object[] {groups[0][AGES], null, null}, row(AGES));
        assertSame(group, shown()[1][AGES]);
        assertEquals(x, group.getPosX());
        assertEquals(y, group.getPosY());
        assertEquals(INACTIF, button(AGES).getEtat());
    }

    @Test
    public void validatingWithWrongRowsLocksTheRightOnesAndEmptiesTheWrongOnes() {
        // With every row empty, validating shows no error, so the timer holds no element.
        validate();
        assertNull(field(state("__timer"), "__element"));

        // The AGES row gets the "12" group of AMITIES and the AMITIES row gets the one of AGES;
        // every other row is right.
        int[] swapped = {AMITIES, AGES, 2, 3, 4, 5, 6, 7};
        fillRows(swapped);
        validate();
        for (int category = AGES; category < FAMILLES_ALT; category++) {
            boolean wrong = category == AGES || category == AMITIES;
            // Wrong rows fall back to INACTIF and stay unlocked, while right rows become OK and
            // locked.
            assertEquals(wrong ? INACTIF : OK, button(category).getEtat());
            assertEquals(!wrong, button(category).isLocked());
        }
        assertArrayEquals(new Object[3], row(AGES));
        assertArrayEquals(new Object[3], row(AMITIES));
        assertSame(groups[0][AMITIES], shown()[0][AMITIES]);
        // With both AGES and AMITIES wrong, the selection ends on AMITIES, and its "12" group is
        // back in the box.
        assertEquals(AMITIES, field(result(), "__type"));
        assertTrue(selected(button(AMITIES)));
        assertSame(state("__erreur"), field(state("__timer"), "__element"));

        // After three seconds and one drawn frame, the error has left the timer.
        Device.wait(3000);
        Device.drawFrame(activity);
        assertNull(field(state("__timer"), "__element"));

        // LOISIRS passed and is locked, so tapping it leaves the selection on AMITIES.
        tapOn(button(LOISIRS));
        assertEquals(AMITIES, field(result(), "__type"));
    }

    @Test
    public void validatingRightRowsShowsTheMessageWhoseTapOpensTheNextApp() {
        fillRows(0, 1, 2, 3, 4, 5, 6, 7);
        validate();
        assertTrue((Boolean) state("__flagMsgOK"));
        assertTrue(row(TRAVAILS)[0].isLocked());
        assertTrue(row(TRAVAILS)[1].isLocked());

        tapOnMessage(state("__messageOK"));
        assertTrue(activity.isFinishing());
        assertEquals(Device.NEXT, nextStarted().getComponent().getPackageName());
    }


    @Test
    public void theHomeButtonFinishes() {
        tapOn((App122.Zone) state("__bouton_retour"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thirtySecondsWithoutATouchDimAndGoBackToTheMotherApp() {
        // The tap at 29 s restarts the idle count, so a further 29 s is still short of the
        // timeout.
        Device.wait(29_000);
        Device.tap(activity, 10, 10);
        Device.wait(29_000);
        assertFalse(activity.isFinishing());
        assertNull(nextStarted());

        // This second makes 30 s since the last touch: brightness drops to 0, and the mother app
        // starts as a new task with CLEAR_TOP while the activity finishes.
        Device.wait(1_000);
        assertEquals(0, Device.brightness());
        Intent mother = nextStarted();
        assertEquals(TimedActivity.MOTHER, mother.getComponent().getPackageName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, mother.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheSiblingAppsTheTimeoutAndTheLastTapOnlyFinish() {
        for (String app : new String[] {TimedActivity.MOTHER, Device.NEXT}) {
            // This removes both launcher activities that installSiblingApps added, so neither
            // launch can resolve.
            shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(app, app + ".MainActivity"));
        }
        Device.wait(30_000);
        assertEquals(0, Device.brightness());
        assertTrue(activity.isFinishing());

        // The activity is built directly rather than through Device.start, which would install the
        // removed apps again.
        begin(Robolectric.buildActivity(MainActivity.class).setup());
        fillRows(0, 1, 2, 3, 4, 5, 6, 7);
        validate();
        tapOnMessage(state("__messageOK"));
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void aStoppedActivityLaunchesNothing() {
        // A stopped activity lets the 30 s timeout pass without launching anything or finishing.
        controller.pause().stop();
        Device.wait(31_000);
        assertNull(nextStarted());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aTapWakesTheScreen() {
        // Brightness is forced to 0 first, so the 255 that follows comes from the tap itself.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        Device.tap(activity, 10, 10);
        assertEquals(255, Device.brightness());
    }

    @Test
    public void theBackKeyFinishes() {
        // Both halves of the key press are sent, as the back key arrives on a device.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRowPassesOnlyWithExactlyItsGroups() {
        // Here the result box is driven directly: update() selects a row, register() adds a group
        // to it, and check() lists the rows that fail.
        App122.BoxResultat result = result();
        result.update(FAMILLES);
        result.register(groups[0][FAMILLES]);
        result.register(groups[1][FAMILLES]);
        // FAMILLES fails with only two of its groups, and it still fails when a foreign group
        // fills the third slot.
        assertTrue(result.check().hasValue(FAMILLES));
        result.register(groups[0][AGES]);
        assertTrue(result.check().hasValue(FAMILLES));
        // Emptying the row frees its three slots, so the full set of "12", "32" and alternate "32"
        // groups fits and passes.
        result.cleanCategorie(box(), FAMILLES);
        result.register(groups[0][FAMILLES]);
        result.register(groups[1][FAMILLES]);
        result.register(groups[1][FAMILLES_ALT]);
        assertFalse(result.check().hasValue(FAMILLES));

        result.update(LOISIRS);
        result.register(groups[0][LOISIRS]);
        // LOISIRS fails with one group, passes with its two, and fails again once a foreign third
        // group is added.
        assertTrue(result.check().hasValue(LOISIRS));
        result.register(groups[1][LOISIRS]);
        assertFalse(result.check().hasValue(LOISIRS));
        result.register(groups[1][AGES]);
        assertTrue(result.check().hasValue(LOISIRS));
    }
}
