/*
 * What the screen tests share: MainActivity started as the app starts, the texts it shows, taps on
 * the views that show a text, and waits that idle the main looper until the io work has come back.
 */
package com.zenratra.satremote;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

abstract class Screen {
    static final String SCAN = "دوّر على الرسيفرات في الشبكة", CONNECT = "اتصال", FOUND = "لقيته — دوس عليه",
            NONE = "ملقيتش رسيفر — اتأكد إن الجهازين على نفس الواي فاي";

    MainActivity app;

    /** Starts MainActivity as the launcher does; a second call is a relaunch. */
    MainActivity start() { return app = Robolectric.buildActivity(MainActivity.class).setup().get(); }

    /** Idles the main looper until c holds, for 10 s at most. */
    static void await(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(c.getAsBoolean());
    }

    void awaitShows(String text) throws InterruptedException { await(() -> shows(text)); }

    void scan() throws InterruptedException {
        tap(SCAN);
        await(() -> shows(FOUND) || shows(NONE));
    }

    /** The open dialog's views, else the activity's. */
    View root() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : app.getWindow().getDecorView();
    }

    /** The shown views whose text, or hint, is text. */
    List<View> find(String text) {
        List<View> out = new ArrayList<View>();
        collect(root(), text, out);
        return out;
    }

    private static void collect(View v, String text, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (text.contentEquals(t.getText()) || (t.getHint() != null && text.contentEquals(t.getHint()))) out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, out);
        }
    }

    boolean shows(String text) { return !find(text).isEmpty(); }

    /** Taps the n-th view that shows text. */
    void tap(String text, int n) {
        List<View> v = find(text);
        assertTrue(text, v.size() > n);
        assertTrue(text, v.get(n).performClick());
    }

    void tap(String text) { tap(text, 0); }

    void type(String hintOrText, String value) {
        List<View> v = find(hintOrText);
        assertTrue(hintOrText, !v.isEmpty() && v.get(0) instanceof EditText);
        ((EditText) v.get(0)).setText(value);
    }

    /** Connects by address, as a user types it. */
    void connect(String host) {
        type("192.168.1.7", host);
        tap(CONNECT);
    }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    RemoteView remote() {
        RemoteView r = first(app.getWindow().getDecorView(), RemoteView.class);
        assertNotNull(r);
        return r;
    }

    @SuppressWarnings("unchecked")
    static <T> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = first(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A finger put down and lifted at (x, y) of v. */
    static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
