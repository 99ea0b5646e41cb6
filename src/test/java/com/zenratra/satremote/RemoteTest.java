/*
 * The remote screen's jobs through MainActivity against a stand-in Enigma2 box: the keys and the
 * D-pad, text, the status line and its polling, a relaunch and a change of receiver.
 */
package com.zenratra.satremote;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.Enigma2Box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest extends Screen {
    private static final String HOST = "127.0.0.21";
    private Enigma2Box box, other;

    @Before
    public void startBox() throws Exception { box = new Enigma2Box(HOST, 80, "Vu Solo", null, null); }

    @After
    public void stopBoxes() {
        box.stop();
        if (other != null) other.stop();
    }

    private void connected() throws InterruptedException {
        start();
        connect(HOST);
        awaitShows("شغال: Channel One  •  الصوت 50");
    }

    /** Lets the 15 s poll run once and its answer come back. */
    private static void poll() { shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS); }

    @Test
    public void everyKeyAndTheDPadSendTheirEnigma2Codes() throws Exception {
        connected();
        List<View> keys = new ArrayList<View>();
        clickable(remote(), keys);
        for (View k : keys) k.performClick();
        DPadView pad = first(remote(), DPadView.class);
        float c = pad.getWidth() / 2f;
        float[][] at = {{c, c * 0.2f}, {c, c * 1.8f}, {c * 0.2f, c}, {c * 1.8f, c}, {c, c}, {2, 2}};
        for (float[] xy : at) touch(pad, xy[0], xy[1]);
        List<Integer> codes = Arrays.asList(116, 377, 392, 115, 114, 402, 403, 358, 365, 139, 174,
                2, 3, 4, 5, 6, 7, 8, 9, 10, 113, 11, 364, 168, 207, 119, 128, 208, 398, 399, 400, 401,
                103, 108, 105, 106, 352);
        await(() -> box.keys.size() >= codes.size());
        // A little longer, so a key sent by the touch outside the circle would be seen too.
        Thread.sleep(200);
        assertEquals(codes, box.keys);

        box.stop();
        tap("1");
        awaitShows("الرسيفر مردّش — اتأكد إنه على نفس الشبكة");
        View dot = ((ViewGroup) remote().getChildAt(0)).getChildAt(2);
        assertEquals(0xFFE5484D, ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor());
    }

    /** The keys of the remote, in screen order; the change and send buttons are not keys. */
    private static void clickable(View v, List<View> out) {
        if (v.hasOnClickListeners() && !(v instanceof EditText)) {
            String label = v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText().toString() : "";
            if (!label.equals("تغيير") && !label.equals("ابعت")) out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickable(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void textIsSentAndTheFieldCleared() throws Exception {
        connected();
        tap("ابعت");
        type("اكتب للبحث على الرسيفر", "news 24");
        tap("ابعت");
        await(() -> !box.texts.isEmpty());
        assertEquals(Arrays.asList("news 24"), box.texts);
        assertTrue(shows("اكتب للبحث على الرسيفر"));
        assertEquals("", first(remote(), EditText.class).getText().toString());
    }

    @Test
    public void statusLineFollowsChannelVolumeAndMute() throws Exception {
        connected();
        tap("+", 0);
        tap("+", 1);
        await(() -> box.keys.size() == 2);
        poll();
        awaitShows("شغال: Channel Two  •  الصوت 55");
        tap("كتم");
        await(() -> box.keys.size() == 3);
        poll();
        awaitShows("شغال: Channel Two  •  كتم");
    }

    @Test
    public void relaunchReconnectsOrGoesBackToSetup() throws Exception {
        connected();
        // The box answers nothing while the test holds it, so the remote shows its connecting state.
        synchronized (box) {
            start();
            assertTrue(shows("Vu Solo"));
            assertTrue(shows("بيتصل بالرسيفر…"));
        }
        awaitShows("شغال: Channel One  •  الصوت 50");

        box.stop();
        start();
        awaitShows(SCAN);
        assertEquals("مش قادر أوصل بالرسيفر — اختار رسيفر تاني", toast());
    }

    @Test
    public void changeStopsPollingAndAnotherReceiverCanBeConnected() throws Exception {
        connected();
        tap("تغيير");
        assertTrue(shows(SCAN));
        // Nothing is left scheduled for later, so no poll will come.
        assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis());

        other = new Enigma2Box("127.0.0.22", 80, "Zg Two", null, null);
        type(HOST, "127.0.0.22");
        tap(CONNECT);
        awaitShows("Zg Two");
        tap("1");
        await(() -> other.keys.size() == 1);
        assertTrue(box.keys.isEmpty());
    }
}
