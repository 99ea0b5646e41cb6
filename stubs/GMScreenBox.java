/*
 * A plain stand-in for a G-MScreen satellite receiver (a device that is not here), for the tests
 * and for trying the app on loopback. It speaks the text protocol written at the top of AliClient:
 * on each connection "INFO" is answered "NAME <name>", "LOGIN" "OK", and "KEY <name>" "OK" once
 * that connection has logged in; anything else is answered "ERR". It prints each key that it
 * receives and keeps them in order. While holdLogin is set, a LOGIN waits for its answer.
 *
 *   java stubs/GMScreenBox.java <host> [port, 20000] [name]
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GMScreenBox {
    /** The names of the keys received, in order. */
    public final List<String> keys = Collections.synchronizedList(new ArrayList<String>());
    /** While true a LOGIN is not answered; loginHeld tells that one has been held. */
    public volatile boolean holdLogin, loginHeld;

    private final ServerSocket server = new ServerSocket();
    private final List<Socket> open = Collections.synchronizedList(new ArrayList<Socket>());
    private final String name;

    public GMScreenBox(String host, int port, String name) throws IOException {
        this.name = name;
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
        new Thread(new Runnable() { public void run() { accept(); } }).start();
    }

    /** Closes the box and every connection to it. */
    public void stop() throws IOException {
        server.close();
        synchronized (open) { for (Socket s : open) s.close(); }
    }

    private void accept() {
        try {
            while (true) {
                final Socket s = server.accept();
                // The JDK may still hand on a connection just after stop() closed the server.
                synchronized (open) {
                    if (server.isClosed()) { s.close(); return; }
                    open.add(s);
                }
                new Thread(new Runnable() { public void run() { session(s); } }).start();
            }
        } catch (IOException closed) {
            // stop() closed the server socket.
        }
    }

    private void session(Socket s) {
        boolean loggedIn = false;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            for (String line; (line = in.readLine()) != null; ) {
                String answer = "ERR";
                if (line.equals("INFO")) answer = "NAME " + name;
                else if (line.equals("LOGIN")) { loggedIn = true; answer = "OK"; hold(); }
                else if (line.startsWith("KEY ") && loggedIn) {
                    keys.add(line.substring(4));
                    System.out.println("key " + line.substring(4));
                    answer = "OK";
                }
                out.write(answer + "\n");
                out.flush();
            }
        } catch (IOException gone) {
            // The client or stop() closed the connection.
        } finally {
            open.remove(s);
            try { s.close(); } catch (IOException ignored) {}
        }
    }

    private void hold() {
        while (holdLogin && !server.isClosed()) {
            loginHeld = true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    public static void main(String[] a) throws IOException {
        int port = a.length > 1 ? Integer.parseInt(a[1]) : 20000;
        String name = a.length > 2 ? a[2] : "GMScreen Box";
        new GMScreenBox(a[0], port, name);
        System.out.println("G-MScreen stand-in " + name + " on " + a[0] + ":" + port);
    }
}
