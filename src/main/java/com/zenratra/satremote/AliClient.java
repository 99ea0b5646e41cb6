/*
 * Talks to a G-MScreen receiver over its TCP text protocol:
 *   - TCP port 20000; UTF-8 text lines ending in \n, one answer line for each request line.
 *   - "INFO" is answered "NAME <name>".
 *   - "LOGIN" is answered "OK".
 *   - "KEY <name>" is answered "OK", where name is the name of the Keys constant (POWER, VOLUP,
 *     N7, RED, ...).
 *   - Any other answer, a closed socket or a timeout is a failure.
 * info uses a short connection of its own; connect opens the session socket that login and key
 * use. Each waits on the network, so MainActivity and AliSender call them on their io thread. No
 * method throws.
 */
package com.zenratra.satremote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

/** G-MScreen client: a text session over TCP. */
public class AliClient {
    public static final int PORT = 20000;

    private final String host;
    /** The session, set by connect; null until then. */
    private Socket sock;
    private BufferedReader in;
    private Writer out;

    public AliClient(String host) { this.host = host; }

    /** The box's name, or null when it does not answer. */
    public String info() { return info(1500, 2500); }

    /** info with the given connect and read timeouts, as Discovery probes with. */
    String info(int connectMs, int readMs) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, PORT), connectMs);
            s.setSoTimeout(readMs);
            String a = ask(reader(s), writer(s), "INFO");
            return a != null && a.startsWith("NAME ") ? a.substring(5).trim() : null;
        } catch (IOException e) {
            return null;
        } finally {
            try { s.close(); } catch (IOException ignored) {}
        }
    }

    /** Opens the session socket; true when it is open within ms. */
    public boolean connect(int ms) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, PORT), ms);
            s.setSoTimeout(ms);
            synchronized (this) { sock = s; in = reader(s); out = writer(s); }
            return true;
        } catch (IOException e) {
            try { s.close(); } catch (IOException ignored) {}
            return false;
        }
    }

    /** Sends LOGIN on the session; true when the box answers OK within ms. */
    public synchronized boolean login(int ms) {
        if (sock == null) return false;
        try { sock.setSoTimeout(ms); } catch (IOException e) { return false; }
        return say("LOGIN");
    }

    /** Sends one key by its Keys constant's name; false when not connected or on any error. */
    public boolean key(String name) { return say("KEY " + name); }

    /** One request line on the session; true when the box answers OK. */
    private synchronized boolean say(String line) {
        if (sock == null) return false;
        try { return "OK".equals(ask(in, out, line)); }
        catch (IOException e) { return false; }
    }

    private static String ask(BufferedReader in, Writer out, String line) throws IOException {
        out.write(line + "\n");
        out.flush();
        return in.readLine();
    }

    private static BufferedReader reader(Socket s) throws IOException {
        return new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
    }

    private static Writer writer(Socket s) throws IOException {
        return new OutputStreamWriter(s.getOutputStream(), "UTF-8");
    }
}
