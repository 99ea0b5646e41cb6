/*
 * The setup panel's jobs through MainActivity: the first launch, the scan, connecting by address
 * and a receiver that asks for a password, against the stand-in boxes of stubs/ on loopback.
 */
package com.zenratra.satremote;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.Enigma2Box;
import stubs.GMScreenBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetupTest extends Screen {
    /**
     * Fields stay null in tests that never create that box, so stopBoxes checks each one before
     * stopping it.
     */
    private Enigma2Box box, locked;
    private GMScreenBox gm;

    @After
    public void stopBoxes() throws Exception {
        if (box != null) box.stop();
        if (locked != null) locked.stop();
        if (gm != null) gm.stop();
    }

    @Test
    public void firstLaunchShowsTheSetupPanel() {
        start();
        for (String t : new String[]{"ريموت الرسيفر", SCAN, "192.168.1.7", "80", CONNECT}) assertTrue(t, shows(t));
    }

    @Test
    public void scanListsEachReceiverOnce() throws Exception {
        start();
        // This first scan runs before any box exists, so it must end on NONE; that status view is
        // then watched during the second scan.
        scan();
        assertTrue(shows(NONE));

        box = new Enigma2Box("127.0.0.11", 80, "Vu Solo", null, null);
        locked = new Enigma2Box("127.0.0.12", 80, "Zg One", "root", "pw");
        gm = new GMScreenBox("127.0.0.13", 20000, "GM Box");
        // Every status the scan shows, as it shows it.
        final List<String> progress = new ArrayList<String>();
        // The watcher is attached only after the first scan, so progress holds just the second
        // scan's texts.
        TextView status = (TextView) find(NONE).get(0);
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { progress.add(s.toString()); }
        });
        scan();
        // The last text is the FOUND line, so the one before it must be the finished progress
        // count.
        assertEquals("بيدوّر… 100%", progress.get(progress.size() - 2));
        assertTrue(shows(FOUND));
        // Sorting makes the check independent of which box answers first. The box behind a
        // password is expected under the Enigma2 label, because its name is not readable without
        // logging in.
        assertEquals(Arrays.asList("Enigma2 — 127.0.0.12:80", "GM Box — 127.0.0.13:20000", "Vu Solo — 127.0.0.11:80"), rows());

        tap("Enigma2 — 127.0.0.12:80");
        assertTrue(shows("الرسيفر محمي بكلمة سر"));
    }

    @Test
    public void connectByAddressSavesTheReceiver() throws Exception {
        start();
        // With the address field still empty, the tap only shows a toast.
        tap(CONNECT);
        assertEquals("اكتب عنوان الرسيفر الأول", toast());

        connect("127.0.0.14");
        await(() -> "مش قادر أوصل — اتأكد من العنوان وإن الرسيفر شغال".equals(toast()));
        SharedPreferences prefs = app.getSharedPreferences("satremote", 0);
        assertEquals("", prefs.getString("host", ""));

        box = new Enigma2Box("127.0.0.14", 8081, "Vu Solo", null, null);
        type("80", "8081");
        tap(CONNECT);
        awaitShows("Vu Solo");
        assertTrue(shows("127.0.0.14:8081"));
        assertEquals("127.0.0.14", prefs.getString("host", ""));
        assertEquals(8081, prefs.getInt("port", 0));
        assertEquals("e2", prefs.getString("kind", ""));
        assertEquals("Vu Solo", prefs.getString("name", ""));
    }

    @Test
    public void passwordBoxConnectsWithTheRightPasswordOnly() throws Exception {
        locked = new Enigma2Box("127.0.0.15", 80, "Zg One", "root", "pw");
        start();
        scan();
        // The wrong password must leave the setup panel open. The second pass opens the same row
        // again and must connect.
        for (String pass : new String[]{"wrong", "pw"}) {
            tap("Enigma2 — 127.0.0.15:80");
            // The spaces around root are deliberate. The box accepts only the exact user root, so
            // the pw pass expects them to be dropped.
            type("اسم المستخدم (root)", " root ");
            type("كلمة السر", pass);
            tap(CONNECT);
            if (pass.equals("wrong")) {
                await(() -> "مش قادر أوصل — اتأكد من العنوان وإن الرسيفر شغال".equals(toast()));
                assertFalse(shows("Zg One"));
            }
        }
        awaitShows("Zg One");
        assertEquals("pw", app.getSharedPreferences("satremote", 0).getString("pass", ""));
    }

    /** The texts of the scan's result rows, the box under the status line, sorted. */
    private List<String> rows() {
        View status = find(FOUND).get(0);
        ViewGroup panel = (ViewGroup) status.getParent();
        // The results box is expected to be the sibling right after the status line in the same
        // parent.
        ViewGroup results = (ViewGroup) panel.getChildAt(panel.indexOfChild(status) + 1);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < results.getChildCount(); i++) rows.add(((TextView) results.getChildAt(i)).getText().toString());
        Collections.sort(rows);
        return rows;
    }
}
