/*
 * The G-MScreen job through MainActivity against the stand-in box of stubs/: scanned, connected,
 * after an Enigma2 box, keys that reach it, a return that polls no Enigma2 box, a relaunch that
 * waits for its login off the main thread, and a row whose box has gone.
 */
package com.zenratra.satremote;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubs.Enigma2Box;
import stubs.GMScreenBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GMScreenTest extends Screen {
    private GMScreenBox box;
    private Enigma2Box e2;

    @After
    public void stopBoxes() throws Exception {
        box.stop();
        e2.stop();
    }

    @Test
    public void scannedBoxConnectsTakesKeysAndReconnects() throws Exception {
        box = new GMScreenBox("127.0.0.31", 20000, "GM Box");
        e2 = new Enigma2Box("127.0.0.32", 80, "Vu Solo", null, null);
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = app = shown.get();
        connect("127.0.0.32");
        awaitShows("شغال: Channel One  •  الصوت 50");
        tap("تغيير");
        scan();
        String row = "GM Box — 127.0.0.31:20000";
        tap(row);
        awaitShows("متصل — G-MScreen");
        assertTrue(shows("127.0.0.31  •  G-MScreen"));
        assertEquals("ali", app.getSharedPreferences("satremote", 0).getString("kind", ""));

        // The power key is the first round key; OK is the D-pad's centre.
        ((android.view.ViewGroup) remote().getChildAt(1)).getChildAt(0).performClick();
        DPadView pad = first(remote(), DPadView.class);
        touch(pad, pad.getWidth() / 2f, pad.getHeight() / 2f);
        await(() -> box.keys.size() == 2);
        assertEquals(Arrays.asList("POWER", "OK"), box.keys);

        // Back in the app, the 15 s poll leaves the G-MScreen remote and the Enigma2 box alone.
        int calls = e2.calls;
        shown.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows("متصل — G-MScreen"));
        assertEquals(calls, e2.calls);

        // A relaunch logs in off the main thread: while the box holds its answer the app stays free.
        box.holdLogin = true;
        start();
        await(() -> box.loginHeld);
        assertTrue(shows("بيتصل بالرسيفر…"));
        box.holdLogin = false;
        awaitShows("متصل — G-MScreen");

        app = first;
        tap("تغيير");
        box.stop();
        tap(row);
        await(() -> "الرسيفر مردّش — اتأكد إنه على نفس الشبكة".equals(toast()));
    }
}
