/*
 * Wraps the box's HTTP web API. Each method builds a path under base(), sends it through get()
 * with its own read timeout, and reduces the reply to a boolean, number, string, list or map. No
 * method throws: an IOException or a non-200 status becomes false, "", an empty list, null or [-1,
 * 0]. The user and pass fields are shared mutable state that every request reads, so set them
 * before making calls that need them. Host and port are fixed once the object is constructed.
 */
package com.zenratra.satremote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Enigma2 web-API client. Every call builds the URL and returns parsed JSON.
 * Auth (user/pass) is passed along with each request.
 */
public class E2Client {
    public final String host;
    public final int port;
    /**
     * Both start empty and are public, so credentials can be set after construction; every get()
     * passes whatever values they hold at that moment.
     */
    public String user = "", pass = "";

    public E2Client(String host, int port) { this.host = host; this.port = port; }

    public String base() { return "http://" + host + ":" + port; }

    /** Connect timeout is capped at 3 s; readTimeout is used as given. */
    public Net.Resp get(String path, int readTimeout) throws IOException {
        // The connect timeout is the smaller of the two values: readTimeout 8000 gives 3000 to
        // connect and 8000 to read, while 2000 gives 2000 for both.
        return Net.get(base() + path, user, pass, Math.min(readTimeout, 3000), readTimeout);
    }

    /** Enigma2 remote-control keycodes. */
    public static final int KEY_POWER = 116, KEY_MUTE = 113, KEY_VOLUMEUP = 115, KEY_VOLUMEDOWN = 114;
    public static final int KEY_UP = 103, KEY_DOWN = 108, KEY_LEFT = 105, KEY_RIGHT = 106, KEY_OK = 352;
    public static final int KEY_EXIT = 174, KEY_MENU = 139, KEY_INFO = 358, KEY_EPG = 365, KEY_FAVORITES = 364;
    public static final int KEY_0 = 11, KEY_1 = 2, KEY_2 = 3, KEY_3 = 4, KEY_4 = 5;
    public static final int KEY_5 = 6, KEY_6 = 7, KEY_7 = 8, KEY_8 = 9, KEY_9 = 10;
    public static final int KEY_CHANNELUP = 402, KEY_CHANNELDOWN = 403;
    public static final int KEY_AUDIO = 392, KEY_TV = 377, KEY_RADIO = 385, KEY_SUBTITLE = 370;
    public static final int KEY_PLAY = 207, KEY_PAUSE = 119, KEY_STOP = 128, KEY_REWIND = 168, KEY_FASTFORWARD = 208;
    public static final int KEY_RECORD = 167, KEY_PLAYPAUSE = 164;
    public static final int KEY_RED = 398, KEY_GREEN = 399, KEY_YELLOW = 400, KEY_BLUE = 401;
    public static final int KEY_TEXT = 388, KEY_TIMESHIFT = 359, KEY_PREVIOUS = 412, KEY_NEXT = 407;
    public static final int KEY_HELP = 138;

    /** Send one remote-control key; true when the box reports "result": true. */
    public boolean key(int keycode) {
        try {
            // The keycode goes into the query as a decimal number; an unreachable box, a non-200
            // status, an unparsable body or a missing or non-true "result" all return false.
            Net.Resp r = get("/web/remotecontrol?command=" + keycode, 3000);
            if (r.code != 200) return false;
            return Json.bool(Json.parse(r.body), "result");
        } catch (IOException e) { return false; }
    }

    /** Long-press variant of key(). */
    public boolean keyLong(int keycode) {
        try {
            // Uses the same request as key() with type=long added, and maps failures the same way.
            Net.Resp r = get("/web/remotecontrol?command=" + keycode + "&type=long", 3000);
            if (r.code != 200) return false;
            return Json.bool(Json.parse(r.body), "result");
        } catch (IOException e) { return false; }
    }

    /** Send text input to the box; true when the box reports "result": true. */
    public boolean text(String s) {
        try {
            // The text goes through Net.enc because it is a query value, and it gets a longer 4000
            // ms read timeout than key presses.
            Net.Resp r = get("/web/remotecontrol?text=" + Net.enc(s), 4000);
            if (r.code != 200) return false;
            return Json.bool(Json.parse(r.body), "result");
        } catch (IOException e) { return false; }
    }

    /** Request a new power state. ACK is HTTP 200. */
    public boolean setPower(int state) {
        // Only the status code is checked and the body is never parsed, so any 200 reply counts as
        // success.
        try { return get("/web/powerstate?newstate=" + state, 4000).code == 200; }
        catch (IOException e) { return false; }
    }

    public boolean inStandby() {
        try {
            Net.Resp r = get("/web/powerstate", 3000);
            if (r.code != 200) return false;
            // Returns false both when the box is awake and when the query fails, so a caller
            // cannot tell these two cases apart from the result.
            return Json.bool(Json.parse(r.body), "instandby");
        } catch (IOException e) { return false; }
    }

    /** Returns [current, muted(0/1)], or [-1, 0] on failure. */
    public int[] volume() {
        try {
            // Example: the body {"current": 42, "muted": true} gives [42, 1]. If the body does not
            // parse to an object holding these keys, Json.num gives -1 and Json.bool gives false,
            // which also yields [-1, 0].
            Object o = Json.parse(get("/web/vol", 3000).body);
            return new int[]{ Json.num(o, "current"), Json.bool(o, "muted") ? 1 : 0 };
        } catch (IOException e) { return new int[]{ -1, 0 }; }
    }

    /** Passes the value as the "set" parameter. */
    public boolean vol(String set) {
        // Only the HTTP status decides the result; the body is not read.
        try { return get("/web/vol?set=" + set, 3000).code == 200; }
        catch (IOException e) { return false; }
    }

    public String currentName() {
        try {
            Net.Resp r = get("/web/getcurrent", 3000);
            if (r.code != 200) return "";
            Object o = Json.parse(r.body);
            // Each fallback is tried only while nothing has been found yet, in this order:
            // currservice.name, currservice.station, info.name, currservice.now_playing. The first
            // non-empty one wins, and "" comes back when all are missing.
            String nm = Json.str(o, "currservice", "name");
            if (nm.isEmpty()) nm = Json.str(o, "currservice", "station");
            if (nm.isEmpty()) nm = Json.str(o, "info", "name");
            if (nm.isEmpty()) nm = Json.str(o, "currservice", "now_playing");
            return nm;
        } catch (IOException e) { return ""; }
    }

    /** Bouquets (favorite lists): each {name, sref}. */
    public List<String[]> bouquets() {
        List<String[]> out = new ArrayList<String[]>();
        try {
            Net.Resp r = get("/web/getallservices", 6000);
            if (r.code != 200) return out;
            // Json.list returns an empty list when "services" is missing, so a reply without it
            // just yields an empty result.
            for (Object s : Json.list(Json.parse(r.body), "services")) {
                String nm = Json.str(s, "servicename");
                String sr = Json.str(s, "servicereference");
                // Entries with no reference are dropped, and a blank name is replaced by a fixed
                // placeholder label, so both slots of each entry are non-empty.
                if (!sr.isEmpty()) out.add(new String[]{ nm.isEmpty() ? "قائمة" : nm, sr });
            }
        } catch (IOException ignored) {}
        return out;
    }

    /** Channels inside a bouquet/path: each {name, sref}. */
    public List<String[]> services(String sRef) {
        List<String[]> out = new ArrayList<String[]>();
        try {
            // sRef goes through Net.enc because it is a query value; 8000 ms is the longest read
            // timeout in the class.
            Net.Resp r = get("/web/getservices?sRef=" + Net.enc(sRef), 8000);
            if (r.code != 200) return out;
            for (Object s : Json.list(Json.parse(r.body), "services")) {
                String nm = Json.str(s, "servicename");
                String sr = Json.str(s, "servicereference");
                // Unlike bouquets(), an unnamed channel falls back to its own reference string as
                // its name.
                if (!sr.isEmpty()) out.add(new String[]{ nm.isEmpty() ? sr : nm, sr });
            }
        } catch (IOException ignored) {}
        return out;
    }

    /** Switch live service; title optional. */
    public boolean zap(String sRef, String title) {
        try {
            // A null title becomes an empty value, so the query always carries both parameters.
            String u = "/web/zap?sRef=" + Net.enc(sRef) + "&title=" + Net.enc(title == null ? "" : title);
            return get(u, 6000).code == 200;
        } catch (IOException e) { return false; }
    }

    public boolean message(String text) {
        try {
            // Sends fixed type=1 and timeout=8 values; only the HTTP status decides the result.
            return get("/web/message?text=" + Net.enc(text) + "&type=1&timeout=8", 3000).code == 200;
        } catch (IOException e) { return false; }
    }

    /** /web/about as a map; null on failure. */
    public Map<String, Object> about() {
        try {
            Net.Resp r = get("/web/about", 3000);
            if (r.code != 200) return null;
            Object o = Json.parse(r.body);
            // Only a JSON object is returned. An array, a scalar or an unparsable body gives null,
            // the same as a network error or a non-200 reply. The cast is an unchecked generic
            // conversion.
            if (o instanceof Map) return (Map<String, Object>) o;
        } catch (IOException ignored) {}
        return null;
    }
}
