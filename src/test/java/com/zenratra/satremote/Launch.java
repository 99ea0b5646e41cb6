/*
 * The app's start here: Robolectric is its host. It starts MainActivity as Android's launcher
 * does and prints what the screen shows (the texts of the views in order, an open dialog, the
 * latest toast). Then, for each item of the system property taps (items split by |), it taps the
 * view showing that text, or for hint=value types value into the field with that hint or text,
 * lets the app's background work come back, and prints the screen again.
 *
 *   mvn -q test -Dtest=Launch -Dtaps='دوّر على الرسيفرات في الشبكة|...'
 */
package com.zenratra.satremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        print("start", a);
        String taps = System.getProperty("taps", "");
        for (String tap : taps.split("\\|")) {
            if (tap.isEmpty()) continue;
            View root = screen(a);
            int eq = tap.indexOf('=');
            if (eq > 0) {
                EditText field = (EditText) find(root, tap.substring(0, eq), true);
                if (field == null) throw new AssertionError("no field " + tap.substring(0, eq));
                field.setText(tap.substring(eq + 1));
            } else {
                View v = find(root, tap, false);
                if (v == null) throw new AssertionError("nothing shows " + tap);
                v.performClick();
            }
            settle();
            print(tap, a);
        }
    }

    /** The open dialog's views, else the activity's. */
    private static View screen(Activity a) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
    }

    /** Idles the main looper for a few seconds while the app's io work comes back. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view whose text, or a field's hint, is text. */
    private static View find(View v, String text, boolean fieldOnly) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && (!fieldOnly || v instanceof EditText)) {
            TextView t = (TextView) v;
            if (text.contentEquals(t.getText()) || (t.getHint() != null && text.contentEquals(t.getHint()))) {
                // A label inside a clickable frame is tapped through that frame.
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text, fieldOnly);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            out.add("[" + (e.getText().length() > 0 ? e.getText() : e.getHint()) + "]");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void print(String step, Activity a) {
        List<String> out = new ArrayList<String>();
        texts(a.getWindow().getDecorView(), out);
        System.out.println("== " + step);
        for (String s : out) System.out.println("  " + s);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d != null && d.isShowing()) {
            List<String> dl = new ArrayList<String>();
            texts(d.getWindow().getDecorView(), dl);
            System.out.println("  dialog: " + shadowOf(d).getTitle() + " " + dl);
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
    }
}
