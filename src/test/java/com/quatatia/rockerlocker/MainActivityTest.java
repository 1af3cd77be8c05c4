/*
 * Checks MainActivity's enable switch. Each test launches the activity, then reads three things:
 * the three status texts, the services it started, and the "startOnBoot" integer in its private
 * preferences. Tapping the card flips between 1 (enabled, MediaService started) and 0 (disabled,
 * stop broadcast sent). On launch, only a stored 1 brings back the enabled look and a start.
 */
package com.quatatia.rockerlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String[] DISABLED = {"Rocker Locker is currently disabled.", "Enable",
            "Enable to keep the volume buttons on media volume while the screen is on."};
    private static final String[] ENABLED = {"Rocker Locker is currently enabled.", "Disable",
            "The volume buttons now control media volume while the screen is on."};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preference file the activity writes, so the tests can preload values and
     * check what a tap stored.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // The player field is static and the activity consults it when deciding to start the
        // service, so it is cleared to give each launch a fresh state.
        MediaService.mp = null;
    }

    private MainActivity launch() {
        // A launcher-style intent mirrors how the home screen opens the app, and setup() drives
        // the activity through to resumed.
        Intent launcher = Intent.makeMainActivity(new ComponentName(app, MainActivity.class));
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static void assertLook(String[] look, MainActivity a) {
        // The order matches the look arrays: status line, button label, explanation.
        int[] ids = {R.id.textView2, R.id.textView5, R.id.textView3};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(look[i], ((TextView) a.findViewById(ids[i])).getText().toString());
        }
    }

    private String startedService() {
        // This consumes the oldest recorded start, so a second call sees the next one or null.
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsDisabledLookAndStartsNothing() {
        assertLook(DISABLED, launch());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void tapEnablesThenDisables() {
        MainActivity a = launch();

        a.findViewById(R.id.card_view2).performClick();
        // A default of -1 separates a missing key from a stored 0.
        assertEquals(1, prefs.getInt("startOnBoot", -1));
        assertEquals(MediaService.class.getName(), startedService());
        assertLook(ENABLED, a);

        a.findViewById(R.id.card_view2).performClick();
        assertEquals(0, prefs.getInt("startOnBoot", -1));
        // Disabling sends the stop action as a broadcast rather than stopping the service
        // directly; index 0 is the first broadcast of this test.
        assertEquals("com.quatatia.rockerlocker.STOP_SERVICE",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertLook(DISABLED, a);
    }

    @Test
    public void reopenFollowsStoredValue() {
        // A stored 2 shows that any value other than 1 counts as disabled; commit() writes at
        // once, before launch reads it.
        prefs.edit().putInt("startOnBoot", 2).commit();
        assertLook(DISABLED, launch());
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putInt("startOnBoot", 1).commit();
        assertLook(ENABLED, launch());
        assertEquals(MediaService.class.getName(), startedService());
    }
}
