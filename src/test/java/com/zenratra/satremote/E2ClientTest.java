/*
 * E2Client's box calls beside the screen's, its mapping of failures, and Net's Basic auth and 401,
 * against the stand-in Enigma2 box of stubs/ on loopback.
 */
package com.zenratra.satremote;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import stubs.Enigma2Box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class E2ClientTest {
    private Enigma2Box box;

    @After
    public void stopBox() {
        if (box != null) box.stop();
    }

    @Test
    public void boxCallsChangeTheBoxState() throws Exception {
        box = new Enigma2Box("127.0.0.41", 80, "Vu Solo", null, null);
        E2Client c = new E2Client("127.0.0.41", 80);

        assertTrue(c.keyLong(E2Client.KEY_MENU));
        assertEquals(Arrays.asList(E2Client.KEY_MENU), box.keys);

        assertFalse(c.inStandby());
        assertTrue(c.setPower(5));
        assertTrue(c.inStandby());
        assertTrue(c.setPower(0));
        assertFalse(c.inStandby());

        assertTrue(c.vol("set30"));
        assertTrue(c.vol("up"));
        assertArrayEquals(new int[]{35, 0}, c.volume());
        assertTrue(c.vol("mute"));
        assertArrayEquals(new int[]{35, 1}, c.volume());

        List<String[]> bouquets = c.bouquets();
        assertEquals(2, bouquets.size());
        assertEquals("News", bouquets.get(1)[0]);
        List<String[]> news = c.services(bouquets.get(1)[1]);
        assertEquals(2, news.size());
        assertEquals("World News", news.get(1)[0]);
        assertTrue(c.zap(news.get(1)[1], null));
        assertEquals("World News", c.currentName());

        assertTrue(c.message("Recording at 20:00"));
        assertEquals(Arrays.asList("Recording at 20:00"), box.messages);
    }

    @Test
    public void failuresGiveFalseEmptyOrNull() throws Exception {
        // A box that refuses this client (401), then no box at all.
        box = new Enigma2Box("127.0.0.42", 80, "Vu Solo", "root", "pw");
        for (int i = 0; i < 2; i++) {
            E2Client c = new E2Client("127.0.0.42", 80);
            assertFalse(c.key(E2Client.KEY_OK));
            assertFalse(c.keyLong(E2Client.KEY_OK));
            assertFalse(c.text("x"));
            assertFalse(c.setPower(0));
            assertFalse(c.inStandby());
            assertFalse(c.vol("up"));
            assertArrayEquals(new int[]{-1, 0}, c.volume());
            assertEquals("", c.currentName());
            assertTrue(c.bouquets().isEmpty());
            assertTrue(c.services("1:7:1").isEmpty());
            assertFalse(c.zap("1:0:19", "x"));
            assertFalse(c.message("x"));
            assertNull(c.about());
            box.stop();
        }
        box = null;
    }

    @Test
    public void basicAuthAnd401() throws Exception {
        for (int n = 0; n <= 6; n++) {
            byte[] d = new byte[n];
            for (int i = 0; i < n; i++) d[i] = (byte) (0xFB - 37 * i);
            assertEquals(Base64.getEncoder().encodeToString(d), Net.base64(d));
        }
        box = new Enigma2Box("127.0.0.43", 80, "Vu Solo", "root", "");
        String about = "http://127.0.0.43:80/web/about";
        assertEquals(401, Net.get(about, "", "x", 1000, 1000).code);
        assertEquals(401, Net.get(about, "root", "bad", 1000, 1000).code);
        // A null password counts as empty.
        Net.Resp ok = Net.get(about, "root", null, 1000, 1000);
        assertEquals(200, ok.code);
        assertEquals("Vu", Json.str(Json.parse(ok.body), "info", "brand"));
    }
}
