/*
 * Checks MediaService's handling of the silent loop. A tap on the activity's card asks for a
 * start, and the service built from that intent loops a silent raw resource while the screen is
 * interactive. It also registers receivers for screen on, screen off and the stop action. The
 * static fields mp and isRunning are shared by the activity, the service and the tests, so every
 * test resets them. Broadcasts are delivered by idling the main looper, and screen state comes
 * from the shadow PowerManager.
 */
package com.quatatia.rockerlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {
    private static final String STOP = "com.quatatia.rockerlocker.STOP_SERVICE";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MediaService.mp = null;
        // Without this reset a later create() would behave as if a service were already running
        // and keep the old player.
        MediaService.isRunning = false;
        // A device decodes the file; Robolectric is told what it holds.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.silence),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The service only plays while the device is interactive, so tests start with the screen
        // on and turn it off explicitly.
        screen(true);
    }

    private void screen(boolean on) {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Registered receivers run on the main looper; idling it makes their effects visible
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int receivers(String action) {
        // A count of 1 means registered exactly once, with no duplicates from repeated creates.
        return shadowOf(app).getReceiversForIntent(new Intent(action)).size();
    }

    /** Taps the card and creates the service from the start that the tap asks for. */
    private ServiceController<MediaService> tapAndStart(MainActivity a) {
        a.findViewById(R.id.card_view2).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        // flags 0 and startId 1, as for the first start.
        return Robolectric.buildService(MediaService.class, started).create().startCommand(0, 1);
    }

    private ServiceController<MediaService> enable() {
        // Preferences begin empty, so a fresh activity is disabled and this tap enables it.
        return tapAndStart(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void startLoopsSilenceWhileScreenIsOn() {
        MediaService service = enable().get();
        MediaPlayer first = MediaService.mp;

        assertTrue(first.isLooping());
        assertTrue(first.isPlaying());
        // A second start command still returns sticky.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 2));
        assertEquals(1, receivers(Intent.ACTION_SCREEN_ON));
        assertEquals(1, receivers(Intent.ACTION_SCREEN_OFF));
        assertEquals(1, receivers(STOP));

        // Reopening the screen while the player plays asks for no second start.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());

        // A second create while isRunning is set reuses the player and adds no second stop
        // receiver.
        Robolectric.buildService(MediaService.class).create();
        assertSame(first, MediaService.mp);
        assertEquals(1, receivers(STOP));

        // Once isRunning is cleared and the screen is off, a create builds a new player but leaves
        // it paused.
        MediaService.isRunning = false;
        screen(false);
        Robolectric.buildService(MediaService.class).create();
        assertNotSame(first, MediaService.mp);
        assertFalse(MediaService.mp.isPlaying());
    }

    @Test
    public void screenOffStopsAndScreenOnPlaysAgain() {
        enable();

        // Screen on while the player still plays: the replaced player is released, not left playing.
        MediaPlayer playing = MediaService.mp;
        // As on a device, prepare() on a started player throws.
        shadowOf(playing).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        send(Intent.ACTION_SCREEN_ON);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertTrue(MediaService.mp.isPlaying());

        screen(false);
        send(Intent.ACTION_SCREEN_OFF);
        assertFalse(MediaService.mp.isPlaying());

        screen(true);
        send(Intent.ACTION_SCREEN_ON);
        assertTrue(MediaService.mp.isPlaying());
    }

    @Test
    public void screenOnWithoutPlayerBuildsOne() {
        enable();
        // Dropping the player checks that screen-on creates one from scratch.
        MediaService.mp = null;

        send(Intent.ACTION_SCREEN_ON);
        assertTrue(MediaService.mp.isLooping());
        assertTrue(MediaService.mp.isPlaying());
    }

    @Test
    public void disableTapStopsEverythingUntilEnabledAgain() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceController<MediaService> controller = tapAndStart(a);

        a.findViewById(R.id.card_view2).performClick();
        // The disable tap's stop broadcast is only delivered once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MediaService.mp);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(0, receivers(Intent.ACTION_SCREEN_ON));

        // With its receiver unregistered, screen-on no longer rebuilds a player.
        send(Intent.ACTION_SCREEN_ON);
        assertNull(MediaService.mp);

        // The stopped instance is destroyed before re-enabling, so the next tap starts a fresh
        // service.
        controller.destroy();
        tapAndStart(a);
        assertTrue(MediaService.mp.isPlaying());
    }
}
