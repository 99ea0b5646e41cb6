/*
 * A plain stand-in for an Enigma2 satellite receiver's OpenWebif HTTP API (a device that is not
 * here), for the tests and for trying the app on loopback. It serves just the calls that E2Client
 * makes, from a small state that the calls change: power, volume, mute, the current channel of a
 * small channel list of its own, and what it was sent (keys, text, messages), which it prints.
 * Started with a user and a password, it answers 401 to every call without that Basic auth.
 *
 *   java stubs/Enigma2Box.java <host> <port> [name] [user pass]
 *
 * The name is split at its first space into brand and model ("Box E2" by default).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Enigma2Box {
    /** Bouquets: name and reference. */
    private static final String[][] BOUQUETS = {
        {"Favourites (TV)", "1:7:1:0:0:0:0:0:0:0:FROM BOUQUET \"userbouquet.favourites.tv\" ORDER BY bouquet"},
        {"News", "1:7:1:0:0:0:0:0:0:0:FROM BOUQUET \"userbouquet.news.tv\" ORDER BY bouquet"},
    };
    /** Channels: name, reference and the index of their bouquet; channel keys walk this list. */
    private static final String[][] CHANNELS = {
        {"Channel One", "1:0:19:1:1:1:C00000:0:0:0:", "0"},
        {"Channel Two", "1:0:19:2:1:1:C00000:0:0:0:", "0"},
        {"Channel Three", "1:0:19:3:1:1:C00000:0:0:0:", "0"},
        {"News 24", "1:0:19:4:2:1:C00000:0:0:0:", "1"},
        {"World News", "1:0:19:5:2:1:C00000:0:0:0:", "1"},
    };

    /** What the box received, in order: key codes, texts and messages. */
    public final List<Integer> keys = Collections.synchronizedList(new ArrayList<Integer>());
    public final List<String> texts = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    /** How many calls the box has answered. */
    public volatile int calls;

    private final HttpServer server;
    private final String brand, model, auth;
    private boolean standby, muted;
    private int volume = 50, current;

    public Enigma2Box(String host, int port, String name, String user, String pass) throws IOException {
        int sp = name.indexOf(' ');
        brand = sp < 0 ? name : name.substring(0, sp);
        model = sp < 0 ? "" : name.substring(sp + 1);
        auth = user == null ? null : "Basic " + Base64.getEncoder()
                .encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/web/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException { serve(x); }
        });
        server.start();
    }

    public void stop() { server.stop(0); }

    private void serve(HttpExchange x) throws IOException {
        int code = 200;
        String body;
        if (auth != null && !auth.equals(x.getRequestHeaders().getFirst("Authorization"))) {
            x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Enigma2\"");
            code = 401;
            body = "{\"result\": false}";
        } else {
            body = answer(x.getRequestURI().getPath(), query(x.getRequestURI().getRawQuery()));
            if (body == null) { code = 404; body = "{\"result\": false}"; }
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(code, b.length);
        OutputStream os = x.getResponseBody();
        os.write(b);
        os.close();
    }

    /** The JSON answer to one call, or null for a path that the box does not serve. */
    private synchronized String answer(String path, Map<String, String> q) {
        calls++;
        switch (path) {
            case "/web/about":
                return "{\"info\": {\"brand\": " + str(brand) + ", \"model\": " + str(model)
                        + ", \"boxtype\": " + str((brand + model).toLowerCase()) + "}}";
            case "/web/remotecontrol":
                if (q.containsKey("text")) {
                    texts.add(q.get("text"));
                    System.out.println("text " + q.get("text"));
                } else {
                    int k = Integer.parseInt(q.get("command"));
                    keys.add(k);
                    System.out.println("key " + k + ("long".equals(q.get("type")) ? " long" : ""));
                    press(k);
                }
                return "{\"result\": true}";
            case "/web/powerstate":
                String s = q.get("newstate");
                if ("0".equals(s)) standby = !standby;
                else if ("4".equals(s)) standby = false;
                else if ("5".equals(s)) standby = true;
                return "{\"result\": true, \"instandby\": " + standby + "}";
            case "/web/vol":
                String set = q.get("set");
                if ("up".equals(set)) press(115);
                else if ("down".equals(set)) press(114);
                else if ("mute".equals(set)) press(113);
                else if (set != null && set.startsWith("set")) volume = clamp(Integer.parseInt(set.substring(3)));
                return "{\"result\": true, \"current\": " + volume + ", \"muted\": " + muted + "}";
            case "/web/getcurrent":
                return "{\"currservice\": {\"name\": " + str(CHANNELS[current][0]) + ", \"servicereference\": "
                        + str(CHANNELS[current][1]) + "}}";
            case "/web/getallservices":
                return services(null);
            case "/web/getservices":
                for (int i = 0; i < BOUQUETS.length; i++)
                    if (BOUQUETS[i][1].equals(q.get("sRef"))) return services(String.valueOf(i));
                return "{\"services\": []}";
            case "/web/zap":
                for (int i = 0; i < CHANNELS.length; i++)
                    if (CHANNELS[i][1].equals(q.get("sRef"))) { current = i; return "{\"result\": true}"; }
                return "{\"result\": false}";
            case "/web/message":
                messages.add(q.get("text"));
                System.out.println("message " + q.get("text"));
                return "{\"result\": true}";
            default:
                return null;
        }
    }

    /** The state change of a key: power, volume, mute and channel keys; others change nothing. */
    private void press(int k) {
        if (k == 116) standby = !standby;
        else if (k == 115) { volume = clamp(volume + 5); muted = false; }
        else if (k == 114) { volume = clamp(volume - 5); muted = false; }
        else if (k == 113) muted = !muted;
        else if (k == 402) current = (current + 1) % CHANNELS.length;
        else if (k == 403) current = (current + CHANNELS.length - 1) % CHANNELS.length;
    }

    /** The bouquets when bouquet is null, else the channels of the bouquet with that index. */
    private static String services(String bouquet) {
        StringBuilder sb = new StringBuilder("{\"services\": [");
        String[][] list = bouquet == null ? BOUQUETS : CHANNELS;
        for (String[] e : list) {
            if (bouquet != null && !bouquet.equals(e[2])) continue;
            if (sb.charAt(sb.length() - 1) != '[') sb.append(", ");
            sb.append("{\"servicename\": ").append(str(e[0])).append(", \"servicereference\": ").append(str(e[1])).append('}');
        }
        return sb.append("]}").toString();
    }

    private static int clamp(int v) { return Math.max(0, Math.min(100, v)); }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    public static void main(String[] a) throws IOException {
        String name = a.length > 2 ? a[2] : "Box E2";
        new Enigma2Box(a[0], Integer.parseInt(a[1]), name, a.length > 4 ? a[3] : null, a.length > 4 ? a[4] : null);
        System.out.println("Enigma2 stand-in " + name + " on " + a[0] + ":" + a[1]);
    }
}
