/*
 * Scans one /24 for receivers. The addresses .1 to .254 are probed in parallel by a bounded pool,
 * each for Enigma2's web API on port 80 and for a G-MScreen box on port 20000. The /24 is the one
 * of the phone's own IPv4 address, or the one that the system property satremote.subnet names
 * (three octets, such as 127.0.0) when it is set. Listener calls come from the pool threads, so a
 * caller that touches views posts them to the main thread; scan itself blocks until every address
 * has been probed.
 */
package com.zenratra.satremote;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Finds Enigma2 and G-MScreen receivers on the local network. */
public final class Discovery {

    public interface Listener {
        /** A receiver answered; called as soon as it has. */
        void onFound(Receiver r);
        /** d of t addresses have been probed. */
        void onProgress(int d, int t);
        /** Every address has been probed; called once. */
        void onDone();
    }

    private static final int HOSTS = 254;
    /** Probes at once; 254 addresses then take about 254 / 32 connect timeouts, not 254. */
    private static final int THREADS = 32;

    private Discovery() {}

    public static void scan(final Listener l, final int connectMs, final int readMs) {
        String net = subnet();
        if (net == null) { l.onDone(); return; }
        ExecutorService pool = Executors.newFixedThreadPool(THREADS);
        // Counted and reported under one lock, so the progress reaches the listener in order.
        final int[] done = {0};
        for (int i = 1; i <= HOSTS; i++) {
            final String host = net + "." + i;
            pool.execute(new Runnable() { public void run() {
                Receiver e2 = probeEnigma2(host, connectMs, readMs);
                if (e2 != null) l.onFound(e2);
                String ali = new AliClient(host).info(connectMs, readMs);
                if (ali != null) l.onFound(new Receiver(host, AliClient.PORT, ali, "", false, 1));
                synchronized (done) { l.onProgress(++done[0], HOSTS); }
            }});
        }
        pool.shutdown();
        try { pool.awaitTermination(10, TimeUnit.MINUTES); } catch (InterruptedException ignored) {}
        l.onDone();
    }

    /**
     * The first three octets of the /24 to scan: the satremote.subnet setting, else those of the
     * first interface that is up, not loopback and has an IPv4 address; null when there is none.
     */
    private static String subnet() {
        String set = System.getProperty("satremote.subnet");
        if (set != null && !set.trim().isEmpty()) return set.trim();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!(a instanceof Inet4Address)) continue;
                    String ip = a.getHostAddress();
                    return ip.substring(0, ip.lastIndexOf('.'));
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * /web/about with no user: 200 with a JSON object is a receiver named as MainActivity.connectTo
     * names it, 401 one whose row asks for a password, anything else none.
     */
    private static Receiver probeEnigma2(String host, int connectMs, int readMs) {
        try {
            Net.Resp r = Net.get("http://" + host + ":80/web/about", "", "", connectMs, readMs);
            if (r.code == 401) return new Receiver(host, 80, "", "", true);
            if (r.code != 200) return null;
            Object about = Json.parse(r.body);
            if (!(about instanceof Map)) return null;
            String model = Json.str(about, "info", "model");
            String name = (Json.str(about, "info", "brand") + " " + model).trim();
            if (name.isEmpty()) name = Json.str(about, "info", "boxtype");
            // Receiver turns an empty name into "Enigma2".
            return new Receiver(host, 80, name, model, false);
        } catch (IOException e) { return null; }
    }
}
