/*
 * Sends one HTTP GET and returns its status code and whole body as text, adding a Basic
 * Authorization header when a user name is given. get encodes the credentials through base64 and
 * reads the error stream for failing statuses, so error bodies are still returned. Resp wraps the
 * outcome, and enc is for callers building query strings.
 */
package com.zenratra.satremote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Plain HTTP GET helper with optional Basic authentication. */
public final class Net {
    /**
     * code is the HTTP status; body is never null, since the constructor turns a null body into an
     * empty string.
     */
    public static final class Resp { public final int code; public final String body;
        public Resp(int c, String b) { code = c; body = (b == null) ? "" : b; } }

    /** Percent-encode a value for a URL query parameter. */
    public static String enc(String s) {
        // Any exception while encoding makes this return the input unchanged.
        try { return URLEncoder.encode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    /**
     * timeoutMs bounds the connect and readMs bounds each wait for data; failures other than the
     * 401 case below reach the caller as IOException.
     */
    public static Resp get(String url, String user, String pass, int timeoutMs, int readMs)
            throws IOException {
        URL u = new URL(url);
        HttpURLConnection c = (HttpURLConnection) u.openConnection();
        c.setConnectTimeout(timeoutMs);
        c.setReadTimeout(readMs);
        c.setRequestMethod("GET");
        c.setInstanceFollowRedirects(true);
        c.setRequestProperty("User-Agent", "SatRemote/1.0 (Android)");
        c.setRequestProperty("Accept", "application/json,text/plain,*/*");
        // A null or empty user sends no Authorization header; a null pass counts as empty, so user
        // "root" with pass null encodes "root:".
        if (user != null && user.length() > 0) {
            String tok = base64((user + ":" + (pass == null ? "" : pass)).getBytes("UTF-8"));
            c.setRequestProperty("Authorization", "Basic " + tok);
        }
        int code;
        // If reading the status throws and the message contains "401", the call reports status 401
        // with an empty body instead of throwing.
        try { code = c.getResponseCode(); }
        catch (IOException e) {
            String m = e.getMessage();
            if (m != null && m.contains("401")) return new Resp(401, "");
            throw e;
        }
        // For statuses of 400 and up the body comes from the error stream, which may be null, so
        // the read is skipped then and the body stays empty.
        InputStream is = (code >= 400) ? c.getErrorStream() : c.getInputStream();
        StringBuilder sb = new StringBuilder();
        if (is != null) {
            BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            // Reads in 4096-char chunks until read returns -1, then closes the reader before
            // disconnecting; a failed read disconnects, which closes the stream too, and throws on.
            char[] cb = new char[4096]; int n;
            try { while ((n = r.read(cb)) > 0) sb.append(cb, 0, n); }
            catch (IOException e) { c.disconnect(); throw e; }
            r.close();
        }
        c.disconnect();
        return new Resp(code, sb.toString());
    }

    // ---- minimal Base64 ----
    private static final char[] B64 =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Standard padded Base64: each full 3-byte group becomes 4 chars, a 1-byte tail gives 2 chars
     * plus "==", and a 2-byte tail gives 3 chars plus "=", so 5 bytes give 8 chars and empty input
     * gives "".
     */
    public static String base64(byte[] d) {
        StringBuilder s = new StringBuilder();
        int i = 0;
        for (; i + 2 < d.length; i += 3) {
            // & 0xFF stops Java's signed bytes from sign-extending, so the three bytes pack
            // cleanly into one 24-bit value that is then cut into four 6-bit indexes.
            int v = ((d[i] & 0xFF) << 16) | ((d[i + 1] & 0xFF) << 8) | (d[i + 2] & 0xFF);
            s.append(B64[(v >> 18) & 63]).append(B64[(v >> 12) & 63])
             .append(B64[(v >> 6) & 63]).append(B64[v & 63]);
        }
        int rem = d.length - i;
        if (rem == 1) {
            int v = (d[i] & 0xFF) << 16;
            s.append(B64[(v >> 18) & 63]).append(B64[(v >> 12) & 63]).append("==");
        } else if (rem == 2) {
            int v = ((d[i] & 0xFF) << 16) | ((d[i + 1] & 0xFF) << 8);
            s.append(B64[(v >> 18) & 63]).append(B64[(v >> 12) & 63])
             .append(B64[(v >> 6) & 63]).append('=');
        }
        return s.toString();
    }
}
