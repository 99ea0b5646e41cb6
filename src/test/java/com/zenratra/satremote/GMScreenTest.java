/*
 * The G-MScreen job through MainActivity against the stand-in box of stubs/: scanned, connected,
 * keys that reach it, a relaunch, and a row whose box has gone.
 */
package com.zenratra.satremote;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.GMScreenBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GMScreenTest extends Screen {
    private GMScreenBox box;

    @After
    public void stopBox() throws Exception { box.stop(); }

    @Test
    public void scannedBoxConnectsTakesKeysAndReconnects() throws Exception {
        box = new GMScreenBox("127.0.0.31", 20000, "GM Box");
        MainActivity first = start();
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

        start();
        awaitShows("متصل — G-MScreen");

        app = first;
        tap("تغيير");
        box.stop();
        tap(row);
        await(() -> "الرسيفر مردّش — اتأكد إنه على نفس الشبكة".equals(toast()));
    }
}
