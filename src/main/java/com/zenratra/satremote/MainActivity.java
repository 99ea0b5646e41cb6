/*
 * Builds the whole UI in code and switches one root layout between a setup panel and a
 * remote-control view. On launch it reads the saved host and kind from SharedPreferences. If a
 * receiver is saved, its remote is shown at once in a connecting state while a background check
 * runs; otherwise the setup panel appears. Network work runs on the single-thread executor io, and
 * results come back through the main-thread Handler ui before any view is touched. A successful
 * connection saves host, port, credentials and name so the next launch reconnects, and while an
 * Enigma2 remote is shown a 15-second poll refreshes its status line.
 */
package com.zenratra.satremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends Activity {

    private static final int BG = 0xFF0A0E12;
    private static final int SURFACE = 0xFF141A21;
    private static final int SURFACE2 = 0xFF1B232C;
    private static final int STROKE = 0xFF263340;
    private static final int TEXT = 0xFFF2F5F7;
    private static final int MUTED = 0xFF8FA0AE;
    private static final int ACCENT = 0xFF34C77B;
    private static final int ACCENT_GREEN = 0xFF34C77B;

    /**
     * One thread means scan, connect and status requests run strictly one after another, so a
     * running scan delays any connect queued behind it.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * Views may only be changed on the main thread, so every background result is posted through
     * this handler.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());

    private LinearLayout root;
    private SharedPreferences prefs;
    private E2Client client;
    private RemoteView remote;
    private LinearLayout setupPanel;
    private EditText ipEdit, portEdit;
    private LinearLayout resultsBox;
    private TextView scanStatus;
    /**
     * The repeating refresh runnable, kept so stopPolling can remove exactly that instance.
     */
    private Runnable pollTask;
    private AliClient aliClient;

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Keys used are host, port, user, pass, name and kind ("e2" or "ali"); an empty host means
        // no receiver is saved.
        prefs = getSharedPreferences("satremote", MODE_PRIVATE);

        ScrollView sc = new ScrollView(this);
        sc.setBackgroundColor(BG);
        sc.setFillViewport(true);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // RTL direction mirrors every horizontal row, so the first child of a row is placed on the
        // right.
        root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        root.setBackgroundColor(BG);
        // With setFillViewport the content stretches to at least the screen height.
        sc.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(sc);

        // Built once and kept, so showSetup reuses this same panel, and earlier scan results are
        // still in it.
        setupPanel = buildSetup();

        String host = prefs.getString("host", "");
        if (!host.isEmpty()) {
            int port = prefs.getInt("port", 80);
            String name = prefs.getString("name", "");
            // A missing kind defaults to "e2", so saves without that key take the Enigma2 path.
            if ("ali".equals(prefs.getString("kind", "e2"))) {
                showAliRemote(name.isEmpty() ? "الرسيفر" : name, host, true);
                connectAli(host, true);
            } else {
                E2Client c = new E2Client(host, port);
                c.user = prefs.getString("user", "");
                c.pass = prefs.getString("pass", "");
                client = c;
                // The remote appears before the connection is checked; passing true leaves it in
                // the connecting state with no polling until connectTo succeeds.
                showRemote(new Receiver(host, port, name.isEmpty() ? "الرسيفر" : name, "", false), true);
                // silent=true makes a failure send the user back to setup instead of only showing
                // a toast.
                connectTo(host, port, c.user, c.pass, true);
            }
        } else {
            root.addView(setupPanel);
        }
    }

    // ---------- شاشة الإعداد: scan + إدخال يدوى ----------
    private LinearLayout buildSetup() {
        LinearLayout p = new LinearLayout(this);
        p.setOrientation(LinearLayout.VERTICAL);
        p.setPadding(dp(16), dp(22), dp(16), dp(24));

        TextView title = new TextView(this);
        title.setText("ريموت الرسيفر");
        title.setTextColor(TEXT);
        title.setTextSize(27);
        title.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        title.setGravity(Gravity.CENTER);
        p.addView(title);

        TextView sub = new TextView(this);
        sub.setText("تحكم في الرسيفر من الموبايل على نفس الواي فاي");
        sub.setTextColor(MUTED);
        sub.setTextSize(12);
        sub.setGravity(Gravity.CENTER);
        sub.setPadding(0, dp(6), 0, dp(22));
        p.addView(sub);

        // زر البحث التلقائى
        TextView scanBtn = primary("دوّر على الرسيفرات في الشبكة");
        scanBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY); startScan(); }
        });
        p.addView(scanBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));

        scanStatus = new TextView(this);
        scanStatus.setTextColor(MUTED);
        scanStatus.setTextSize(12);
        scanStatus.setGravity(Gravity.CENTER);
        scanStatus.setPadding(0, dp(12), 0, dp(6));
        p.addView(scanStatus);

        resultsBox = new LinearLayout(this);
        resultsBox.setOrientation(LinearLayout.VERTICAL);
        p.addView(resultsBox);

        TextView hint = new TextView(this);
        hint.setText("أو اكتب عنوان الرسيفر");
        hint.setTextColor(MUTED);
        hint.setTextSize(12);
        hint.setPadding(dp(6), dp(22), dp(6), dp(8));
        p.addView(hint);

        LinearLayout manual = new LinearLayout(this);
        manual.setOrientation(LinearLayout.HORIZONTAL);

        ipEdit = new EditText(this);
        ipEdit.setHint("192.168.1.7");
        ipEdit.setTextColor(TEXT);
        ipEdit.setHintTextColor(MUTED);
        ipEdit.setTextSize(15);
        ipEdit.setSingleLine(true);
        ipEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        ipEdit.setBackground(round(SURFACE, 16, STROKE));
        ipEdit.setPadding(dp(14), dp(12), dp(14), dp(12));
        manual.addView(ipEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        portEdit = new EditText(this);
        portEdit.setText("80");
        portEdit.setTextColor(TEXT);
        portEdit.setTextSize(15);
        portEdit.setSingleLine(true);
        portEdit.setGravity(Gravity.CENTER);
        portEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        portEdit.setBackground(round(SURFACE, 16, STROKE));
        LinearLayout.LayoutParams portLp = new LinearLayout.LayoutParams(dp(66), ViewGroup.LayoutParams.WRAP_CONTENT);
        portLp.setMargins(dp(10), 0, 0, 0);
        manual.addView(portEdit, portLp);
        p.addView(manual);

        TextView conn = primary("اتصال");
        conn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                String host = ipEdit.getText().toString().trim();
                if (host.isEmpty()) { toast("اكتب عنوان الرسيفر الأول"); return; }
                int port = 80;
                // An empty or non-numeric port falls back to 80.
                try { port = Integer.parseInt(portEdit.getText().toString().trim()); } catch (Exception ignored) {}
                connectTo(host, port, "", "", false);
            }
        });
        LinearLayout.LayoutParams connP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52));
        connP.setMargins(0, dp(12), 0, 0);
        p.addView(conn, connP);

        TextView supported = new TextView(this);
        supported.setText("بيشتغل مع أي رسيفر فيه OpenWebif: Dreambox، Vu+، Zgemma، Octagon، Gigablue، Edision، Xtrend.\nالرسيفرات اللي ملهاش واجهة شبكة — زي Star Track وEcholink وTiger — محتاجة إنفراريد، وده جاي في التحديث اللي بعده.");
        supported.setTextColor(MUTED);
        supported.setTextSize(11);
        supported.setLineSpacing(dp(3), 1f);
        supported.setPadding(dp(6), dp(20), dp(6), 0);
        p.addView(supported);
        return p;
    }

    /**
     * Clears earlier results and runs Discovery.scan on io; each callback is posted to ui, so rows
     * and progress appear while the scan is still going.
     */
    private void startScan() {
        resultsBox.removeAllViews();
        scanStatus.setText("بيدوّر على الشبكة…");
        ipEdit.setEnabled(false);
        io.execute(new Runnable() { public void run() {
            Discovery.scan(new Discovery.Listener() {
                public void onFound(final Receiver r) {
                    ui.post(new Runnable() { public void run() { addResult(r); } });
                }
                public void onProgress(final int d, final int t) {
                    ui.post(new Runnable() { public void run() {
                        // Integer percent of d out of t, e.g. d=51, t=254 gives 20; Math.max keeps
                        // a t of 0 from dividing by zero.
                        scanStatus.setText("بيدوّر… " + (d * 100 / Math.max(t, 1)) + "%");
                    }});
                }
                public void onDone() {
                    ui.post(new Runnable() { public void run() {
                        // The final message depends only on whether any result row was added.
                        scanStatus.setText(resultsBox.getChildCount() == 0
                                ? "ملقيتش رسيفر — اتأكد إن الجهازين على نفس الواي فاي"
                                : "لقيته — دوس عليه");
                        // The IP field is enabled again only here, after the scan has finished.
                        ipEdit.setEnabled(true);
                    }});
                }
            }, 350, 700);
        }});
    }

    private void addResult(final Receiver r) {
        TextView row = new TextView(this);
        row.setText(r.toString());
        row.setTextColor(TEXT);
        row.setTextSize(15);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), dp(16), dp(16), dp(16));
        row.setBackground(pressable(SURFACE, SURFACE2, 16));
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // kind 1 takes the AliClient path; otherwise a receiver that needs a password
                // opens the dialog, and any other connects with empty credentials.
                if (r.kind == 1) {
                    connectAli(r.host, false);
                } else if (r.needsPassword) {
                    askPassword(r.host, r.port);
                } else {
                    connectTo(r.host, r.port, "", "", false);
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, dp(8), 0, 0);
        resultsBox.addView(row, lp);
    }

    // ---------- شاشة الريموت ----------
    private void showRemote(Receiver r, boolean connecting) {
        // The new E2Sender wraps the current client field, so client must already be set when this
        // is called.
        root.removeAllViews();
        E2Sender sender = new E2Sender(client, io);
        remote = new RemoteView(this, sender, r.name, r.address(), new Runnable() {
            public void run() { showSetup(); }
        });
        // The sender gets the view only after the view is built, because the view constructor
        // needs the sender first.
        sender.setView(remote);
        if (connecting) { remote.setStatus("بيتصل بالرسيفر…", 0xFFE0A93B); remote.setDotColor(0xFFE0A93B); }
        root.addView(remote);
        // Polling starts here only when the receiver is already connected; in the connecting
        // state, connectTo starts it after success.
        if (!connecting) startPolling();
    }

    private void showSetup() {
        // Stops the timed refresh before the remote is taken off screen and the kept setup panel
        // is put back; the remote is dropped, so the next connection shows a new one.
        stopPolling();
        remote = null;
        root.removeAllViews();
        root.addView(setupPanel);
    }

    /**
     * A fresh E2Client is tried with about() on io, and null means failure; only on success does
     * it replace the client field, so a failed attempt leaves the previous client in place.
     */
    private void connectTo(final String host, final int port, String user, String pass, boolean silent) {
        final E2Client c = new E2Client(host, port);
        c.user = user == null ? "" : user;
        c.pass = pass == null ? "" : pass;
        if (!silent) toast("بجرب أوصل…");
        io.execute(new Runnable() { public void run() {
            final Map<String, Object> about = c.about();
            ui.post(new Runnable() { public void run() {
                if (about == null) {
                    if (silent) { showSetup(); toast("مش قادر أوصل بالرسيفر — اختار رسيفر تاني"); }
                    else { toast("مش قادر أوصل — اتأكد من العنوان وإن الرسيفر شغال"); prefs.edit().remove("host").apply(); }
                    return;
                }
                client = c;
                String brand = Json.str(about, "info", "brand");
                String model = Json.str(about, "info", "model");
                String box = Json.str(about, "info", "boxtype");
                // e.g. brand "X" and model "Y" give "X Y"; when both are empty the boxtype is
                // used, and "Enigma2" when that is empty too.
                String name = (brand + " " + model).trim();
                if (name.isEmpty()) name = box.isEmpty() ? "Enigma2" : box;
                prefs.edit().putString("kind", "e2").putString("host", host).putInt("port", port)
                        .putString("user", user == null ? "" : user).putString("pass", pass == null ? "" : pass).apply();
                prefs.edit().putString("name", name).apply();
                // If a remote already exists, such as the connecting screen from onCreate, it is
                // updated in place rather than rebuilt, and polling starts here.
                if (remote == null) showRemote(new Receiver(host, port, name, box, false), false);
                else { remote.setTitle(name); remote.setConnected(true); startPolling(); }
                // Fetches the status now instead of waiting 15 s for the first poll.
                refreshNow();
            }});
        }});
    }

    private void showAliRemote(String name, String host, boolean connecting) {
        root.removeAllViews();
        // The sender takes aliClient as it is at this call, which is why connectAli calls this
        // again after a successful login, rebuilding the view with the new client.
        AliSender sender = new AliSender(aliClient, io);
        remote = new RemoteView(this, sender, name, host + "  •  G-MScreen", new Runnable() {
            public void run() { showSetup(); }
        });
        if (connecting) { remote.setStatus("بيتصل بالرسيفر…", 0xFFE0A93B); remote.setDotColor(0xFFE0A93B); }
        root.addView(remote);
    }

    private void connectAli(final String host, final boolean silent) {
        if (!silent) toast("بجرب أوصل…");
        final AliClient c = new AliClient(host);
        io.execute(new Runnable() { public void run() {
            // A null name means the receiver did not answer, and the connection steps below are
            // skipped.
            final String name = c.info();
            // connect runs first and login is tried only if it returns true, both here on io, off
            // the main thread.
            final boolean loggedIn = name != null && c.connect(2500) && c.login(2500);
            ui.post(new Runnable() { public void run() {
                if (name == null) {
                    if (silent) { showSetup(); toast("مش قادر أوصل بالرسيفر — اختار رسيفر تاني"); }
                    else toast("الرسيفر مردّش — اتأكد إنه على نفس الشبكة");
                    return;
                }
                // When silent, a failed connect or login shows nothing and the connecting screen
                // stays.
                if (loggedIn) {
                    aliClient = c;
                    client = null; // the earlier Enigma2 box is no longer polled
                    // No port is stored for this kind; onCreate reads only host and name for it.
                    prefs.edit().putString("host", host).putString("kind", "ali").putString("name", name).apply();
                    showAliRemote(name, host, false);
                    if (remote != null) { remote.setStatus("متصل — G-MScreen", ACCENT_GREEN); remote.setConnected(true); }
                    return;
                }
                if (!silent) toast("الرسيفر مردّش");
            }});
        }});
    }

    private void askPassword(final String host, final int port) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(20), dp(10), dp(20), 0);
        final EditText user = new EditText(this); user.setHint("اسم المستخدم (root)");
        final EditText pass = new EditText(this); pass.setHint("كلمة السر"); pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        box.addView(user); box.addView(pass);
        new AlertDialog.Builder(this)
            .setTitle("الرسيفر محمي بكلمة سر")
            .setView(box)
            .setPositiveButton("اتصال", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int w) {
                    // The user name is trimmed but the password is passed exactly as typed.
                    connectTo(host, port, user.getText().toString().trim(), pass.getText().toString(), false);
                }
            })
            .setNegativeButton("إلغاء", null)
            .show();
    }

    /**
     * Needs both client and remote; reads the current name and the volume on io, then builds the
     * status line on ui.
     */
    private void refreshNow() {
        if (client == null || remote == null) return;
        io.execute(new Runnable() { public void run() {
            final String name = client.currentName();
            final int[] vol = client.volume();
            ui.post(new Runnable() { public void run() {
                if (remote == null) return;
                String t = name.isEmpty() ? "متصل" : ("شغال: " + name);
                // vol[0] below 0 adds no volume part; vol[1] of 1 shows mute instead of the level,
                // and e.g. {35, 0} appends level 35.
                if (vol[0] >= 0) t += (vol[1] == 1 ? "  •  كتم" : "  •  الصوت " + vol[0]);
                remote.setStatus(t);
                remote.setConnected(true);
            }});
        }});
    }

    private void startPolling() {
        // Removing any earlier task first keeps a second call from starting a second loop.
        stopPolling();
        // The task reschedules itself after each run, so refreshes repeat every 15000 ms until
        // removed; the first run is also delayed 15 s.
        pollTask = new Runnable() { public void run() { refreshNow(); ui.postDelayed(this, 15000); } };
        ui.postDelayed(pollTask, 15000);
    }

    private void stopPolling() {
        if (pollTask != null) ui.removeCallbacks(pollTask);
        pollTask = null;
    }

    /**
     * Polling stops whenever the activity leaves the foreground.
     */
    @Override protected void onPause() { super.onPause(); stopPolling(); }
    /**
     * Restarts polling on return, but only once a remote view has been created.
     */
    @Override protected void onResume() { super.onResume(); if (remote != null) startPolling(); }

    /* ---------- عناصر مساعدة ---------- */
    private TextView primary(String text) {
        TextView t = new TextView(this);
        t.setText(text);
        t.setTextColor(Color.WHITE);
        t.setTextSize(16);
        t.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        t.setGravity(Gravity.CENTER);
        t.setBackground(pressable(ACCENT, 0xFF1F8F56, 16));
        return t;
    }

    private GradientDrawable round(int fill, int radiusDp, int stroke) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(fill);
        g.setCornerRadius(dp(radiusDp));
        // A stroke colour of 0 means no border; the width is at least 1 px even where dp(1) rounds
        // to 0.
        if (stroke != 0) g.setStroke(Math.max(1, dp(1)), stroke);
        return g;
    }

    private StateListDrawable pressable(int normal, int press, int radiusDp) {
        StateListDrawable s = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first matching
        // entry, and the empty state set matches every state.
        s.addState(new int[]{android.R.attr.state_pressed}, round(press, radiusDp, 0));
        s.addState(new int[]{}, round(normal, radiusDp, 0));
        return s;
    }

    /**
     * Converts dp to pixels with rounding, e.g. at density 2.75, dp(16) gives 44.
     */
    private int dp(float v) { return Math.round(v * getResources().getDisplayMetrics().density); }
    private void toast(String s) { Toast.makeText(this, s, Toast.LENGTH_SHORT).show(); }
}
