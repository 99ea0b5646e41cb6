/*
 * Builds the whole remote-control screen in code as a vertical stack. From top to bottom it holds
 * a status bar, a row of round keys, a D-pad between two rockers, rows of labelled keys, a number
 * pad, glyph keys and colour keys, plus a search box only when the Sender supports text. Every
 * key's click calls sender.send with a fixed integer code. Keys whose code sender.supports rejects
 * are dimmed and made unclickable once, while the view is built. The public setters afterwards
 * change only the top bar's name, status text and dot.
 */
package com.zenratra.satremote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The on-screen remote control. */
public class RemoteView extends LinearLayout {

    /**
     * Fixed ARGB palette: STROKE outlines panels, ACCENT marks the connected state and the main
     * action, and DANGER marks the disconnected dot and the first round key.
     */
    private static final int SURFACE   = 0xFF141A21;
    private static final int SURFACE2  = 0xFF1B232C;
    private static final int STROKE    = 0xFF263340;
    private static final int TEXT      = 0xFFF2F5F7;
    private static final int MUTED     = 0xFF8FA0AE;
    private static final int ACCENT    = 0xFF34C77B;
    private static final int DANGER    = 0xFFE5484D;

    /**
     * Every click handler here, including the D-pad's, reaches the receiver only through this
     * sender.
     */
    private final Sender sender;
    private final TextView subTv;
    private final TextView nowTv;
    private final TextView nameTv;
    private final View dot;
    /**
     * Not final because it is created only when sender.supportsText() is true; otherwise it stays
     * null, and only the send button's listener, which exists in that case alone, reads it.
     */
    private EditText textIn;

    /**
     * onChange may be null; the change button then gives only haptic feedback. name and ip are
     * shown as given, and the status line starts with fixed text in the accent colour.
     */
    public RemoteView(Context ctx, Sender sender, String name, String ip, final Runnable onChange) {
        super(ctx);
        this.sender = sender;
        setOrientation(VERTICAL);
        // Fixed left-to-right layout, also on RTL devices.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        // dp converts to device pixels, so dp(16) at density 2.0 gives 32 px of side padding.
        setPadding(dp(16), dp(14), dp(16), dp(24));
        setBackgroundColor(0xFF0A0E12);

        // ---- Top bar: change button + name/address/status + connection dot ----
        LinearLayout top = new LinearLayout(ctx);
        top.setOrientation(HORIZONTAL);
        // The top bar keeps left-to-right order as well, so the change button stays left and the
        // dot right.
        top.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setPadding(dp(14), dp(12), dp(14), dp(12));
        top.setBackground(round(SURFACE, 18, STROKE));

        // Connection dot on the right.
        dot = new View(ctx);
        // A 99 dp corner radius on a 9 dp square makes the dot a circle; stroke 0 means no
        // outline.
        dot.setBackground(round(ACCENT, 99, 0));
        LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(dp(9), dp(9));
        dotLp.setMargins(dp(10), 0, 0, 0);

        LinearLayout info = new LinearLayout(ctx);
        info.setOrientation(VERTICAL);
        info.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        nameTv = new TextView(ctx);
        nameTv.setText(name);
        nameTv.setTextColor(TEXT);
        nameTv.setTextSize(15);
        nameTv.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // END gravity pushes the name, address and status text to the right edge of the info
        // column, next to the dot.
        nameTv.setGravity(Gravity.END);
        subTv = new TextView(ctx);
        subTv.setText(ip);
        subTv.setTextColor(MUTED);
        subTv.setTextSize(11);
        subTv.setGravity(Gravity.END);
        nowTv = new TextView(ctx);
        nowTv.setText("متصل");
        nowTv.setTextColor(ACCENT);
        nowTv.setTextSize(11);
        nowTv.setGravity(Gravity.END);
        nowTv.setPadding(0, dp(2), 0, 0);
        info.addView(nameTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        info.addView(subTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        info.addView(nowTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView chg = new TextView(ctx);
        chg.setText("تغيير");
        chg.setTextColor(MUTED);
        chg.setTextSize(12);
        chg.setGravity(Gravity.CENTER);
        chg.setPadding(dp(14), dp(8), dp(14), dp(8));
        chg.setBackground(pressable(SURFACE2, 0xFF243040, 99));
        chg.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                if (onChange != null) onChange.run();
            }
        });

        // Left to right: [تغيير] [info] [●]
        top.addView(chg);
        // Width 0 with weight 1 lets the info column take all the width left between the change
        // button and the dot.
        top.addView(info, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        top.addView(dot, dotLp);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // ---- Round keys: red glyph key · TV · glyph key ----
        LinearLayout dev = new LinearLayout(ctx);
        dev.setOrientation(HORIZONTAL);
        dev.setGravity(Gravity.CENTER);
        dev.setPadding(0, dp(8), 0, 0);
        // Each round key is 58 dp square; circleLp adds 6 dp on both sides, so the three keys need
        // 210 dp of width.
        dev.addView(glyphKey(GlyphView.POWER, Keys.POWER, 58, 0xFF2A1618, DANGER), circleLp(58));
        dev.addView(roundKey("TV", Keys.TVRADIO, 58, SURFACE2, TEXT, 13), circleLp(58));
        dev.addView(glyphKey(GlyphView.SPEAKER, Keys.AUDIO, 58, SURFACE2, TEXT), circleLp(58));
        addView(dev);

        // ---- D-pad + volume / channel rockers ----
        final int D = dp(214);
        LinearLayout pad = new LinearLayout(ctx);
        pad.setOrientation(HORIZONTAL);
        pad.setGravity(Gravity.CENTER);
        pad.setPadding(0, dp(14), 0, dp(4));
        pad.addView(rocker("الصوت", Keys.VOLUP, Keys.VOLDOWN, D),
                new LayoutParams(dp(58), D));
        DPadView dpad = new DPadView(ctx);
        dpad.setListener(new DPadView.Listener() {
            // D-pad codes are forwarded unchanged; they pass through no supports check like the
            // other keys.
            public void onKey(int code) { sender.send(code); }
        });
        LayoutParams dpadLp = new LayoutParams(D, D);
        dpadLp.setMargins(dp(10), 0, dp(10), 0);
        pad.addView(dpad, dpadLp);
        pad.addView(rocker("القناة", Keys.CHUP, Keys.CHDOWN, D),
                new LayoutParams(dp(58), D));
        addView(pad);

        // ---- Info row: معلومات · الدليل · القائمة · رجوع ----
        LinearLayout infoRow = rowOf(new int[]{Keys.INFO, Keys.EPG, Keys.MENU, Keys.BACK},
                new String[]{"معلومات", "الدليل", "القائمة", "رجوع"}, 46, 14, 13);
        infoRow.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        addView(infoRow);

        // ---- Number pad ----
        addView(numberRow(new String[]{"1", "2", "3"}, new int[]{Keys.N1, Keys.N2, Keys.N3}));
        addView(numberRow(new String[]{"4", "5", "6"}, new int[]{Keys.N4, Keys.N5, Keys.N6}));
        addView(numberRow(new String[]{"7", "8", "9"}, new int[]{Keys.N7, Keys.N8, Keys.N9}));
        // Mute · 0 · favourites.
        addView(rowOf(new int[]{Keys.MUTE, Keys.N0, Keys.FAV},
                new String[]{"كتم", "0", "المفضلة"}, 54, 16, 14));

        // ---- Row of round glyph keys ----
        LinearLayout glyphRow = new LinearLayout(ctx);
        glyphRow.setOrientation(HORIZONTAL);
        glyphRow.setGravity(Gravity.CENTER);
        glyphRow.setPadding(0, dp(10), 0, 0);
        // Parallel arrays: index i draws shape glyphShapes[i] and sends glyphCodes[i]; the loop
        // bound of 5 must match both lengths.
        int[] glyphCodes = {Keys.REW, Keys.PLAY, Keys.PAUSE, Keys.STOP, Keys.FF};
        int[] glyphShapes = {GlyphView.REW, GlyphView.PLAY, GlyphView.PAUSE, GlyphView.STOP, GlyphView.FF};
        for (int i = 0; i < 5; i++) {
            glyphRow.addView(glyphKey(glyphShapes[i], glyphCodes[i], 46, SURFACE2, TEXT), circleLp(46));
        }
        addView(glyphRow);

        // Labelled colour keys: red · green · yellow · blue.
        LinearLayout colours = new LinearLayout(ctx);
        colours.setOrientation(HORIZONTAL);
        colours.setPadding(0, dp(10), 0, 0);
        // weightLp gives the four colour keys equal shares of the row width.
        colours.addView(colourKey("أحمر", Keys.RED, 0xFFB23B3B), weightLp());
        colours.addView(colourKey("أخضر", Keys.GREEN, 0xFF2F8F4E), weightLp());
        colours.addView(colourKey("أصفر", Keys.YELLOW, 0xFFC09A2E), weightLp());
        colours.addView(colourKey("أزرق", Keys.BLUE, 0xFF2F6FB2), weightLp());
        addView(colours);

        // ---- Search box — send text to the receiver ----
        if (sender.supportsText()) {
            LinearLayout searchRow = new LinearLayout(ctx);
            searchRow.setOrientation(HORIZONTAL);
            searchRow.setPadding(0, dp(12), 0, 0);
            textIn = new EditText(ctx);
            textIn.setHint("اكتب للبحث على الرسيفر");
            textIn.setTextColor(TEXT);
            textIn.setHintTextColor(MUTED);
            textIn.setTextSize(13);
            textIn.setSingleLine(true);
            textIn.setInputType(InputType.TYPE_CLASS_TEXT);
            textIn.setBackground(round(SURFACE, 14, STROKE));
            textIn.setPadding(dp(14), dp(10), dp(14), dp(10));
            searchRow.addView(textIn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            TextView go = new TextView(ctx);
            go.setText("ابعت");
            go.setTextColor(Color.WHITE);
            go.setTextSize(13);
            go.setGravity(Gravity.CENTER);
            go.setBackground(pressable(ACCENT, 0xFF1F8F56, 14));
            go.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    String t = textIn.getText().toString();
                    // Empty input is ignored; after a send the field is cleared, ready for the
                    // next query.
                    if (!t.isEmpty()) { sender.sendText(t); textIn.setText(""); }
                }
            });
            // The send button is 74 dp wide and stretches to the height of the text field beside
            // it.
            LayoutParams goLp = new LayoutParams(dp(74), LayoutParams.MATCH_PARENT);
            goLp.setMargins(dp(8), 0, 0, 0);
            searchRow.addView(go, goLp);
            addView(searchRow);
        }
    }

    /** Update the status line under the receiver name. */
    public void setStatus(String text) { nowTv.setText(text); }

    /** Update the status line and its colour. */
    public void setStatus(String text, int color) { nowTv.setText(text); nowTv.setTextColor(color); }

    /** Accent dot when connected, red when not. */
    public void setConnected(boolean connected) {
        // A new drawable is built on every call, so repeated status changes never share a mutated
        // background.
        dot.setBackground(round(connected ? ACCENT : DANGER, 99, 0));
    }

    /** Set the dot colour directly. */
    public void setDotColor(int color) { dot.setBackground(round(color, 99, 0)); }

    public void setTitle(String title) { nameTv.setText(title); }

    // ---- Layout helpers ----

    private LayoutParams weightLp() {
        // Width 0 with weight 1 shares the row equally: four keys each get a quarter minus 4 dp
        // margins on each side, at colourKey's 42 dp height.
        LayoutParams lp = new LayoutParams(0, dp(42), 1);
        lp.setMargins(dp(4), 0, dp(4), 0);
        return lp;
    }

    /**
     * Takes a size in dp, not pixels, and adds 6 dp on each side.
     */
    private LayoutParams circleLp(int sizeDp) {
        LayoutParams lp = new LayoutParams(dp(sizeDp), dp(sizeDp));
        lp.setMargins(dp(6), 0, dp(6), 0);
        return lp;
    }

    private LinearLayout numberRow(String[] labels, int[] vcodes) {
        return rowOf(vcodes, labels, 54, 16, 20);
    }

    /**
     * Each key gets an equal share of the row width and a fixed height of heightDp; labels needs
     * at least as many entries as vcodes, because the loop walks vcodes.
     */
    private LinearLayout rowOf(int[] vcodes, String[] labels, int heightDp, int radius, int textSp) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setPadding(0, dp(6), 0, 0);
        for (int i = 0; i < vcodes.length; i++) {
            TextView b = key(labels[i], vcodes[i],
                    SURFACE2, TEXT, textSp, radius);
            LayoutParams lp = new LayoutParams(0, dp(heightDp), 1);
            lp.setMargins(dp(4), 0, dp(4), 0);
            row.addView(b, lp);
        }
        return row;
    }

    /** A tall vertical +/− rocker with a centre label. */
    private LinearLayout rocker(String label, final int upCode, final int downCode, int heightPx) {
        LinearLayout r = new LinearLayout(getContext());
        r.setOrientation(VERTICAL);
        r.setBackground(round(SURFACE, 30, STROKE));
        r.setPadding(dp(2), dp(2), dp(2), dp(2));
        // Passing fill 0 makes key skip its own background, so the lines below supply the rocker's
        // pressed-state background; the dimming from applySupport is an alpha change and survives
        // the background swap.
        TextView up = key("+", upCode, 0, TEXT, 22, 28);
        applySupport(up, upCode);
        up.setBackground(pressable(SURFACE2, 0xFF243040, 28));
        TextView dn = key("\u2212", downCode, 0, TEXT, 22, 28);
        applySupport(dn, downCode);
        dn.setBackground(pressable(SURFACE2, 0xFF243040, 28));
        r.addView(up, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        TextView lb = new TextView(getContext());
        lb.setText(label);
        lb.setTextColor(MUTED);
        lb.setTextSize(9);
        lb.setGravity(Gravity.CENTER);
        lb.setPadding(0, dp(2), 0, dp(2));
        r.addView(lb);
        r.addView(dn, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        r.setMinimumHeight(heightPx);
        return r;
    }

    /** Labelled colour key. */
    private TextView colourKey(String label, final int vcode, int color) {
        TextView k = key(label, vcode, color, Color.WHITE, 12, 14);
        LayoutParams lp = new LayoutParams(0, dp(42), 1);
        lp.setMargins(dp(4), 0, dp(4), 0);
        k.setLayoutParams(lp);
        return k;
    }

    /**
     * The 99 dp radius makes the key round. Unlike key and glyphKey, it does not consult
     * sender.supports, so the key stays clickable whatever the backend reports.
     */
    private TextView roundKey(String label, final int vcode, int sizeDp, int fill, int ink, int sp) {
        TextView k = new TextView(getContext());
        k.setText(label);
        k.setTextColor(ink);
        k.setTextSize(sp);
        k.setGravity(Gravity.CENTER);
        k.setBackground(pressable(fill, darken(fill), 99));
        k.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                sender.send(vcode);
            }
        });
        return k;
    }

    /** A circular vector-glyph button. */
    private View glyphKey(int shape, final int vcode, int sizeDp, int fill, int ink) {
        FrameLayout f = new FrameLayout(getContext());
        f.setBackground(pressable(fill, darken(fill), 99));
        GlyphView g = new GlyphView(getContext(), shape, ink);
        // Padding is 28% of the key size on each side, so at density 2 a 58 dp key gives
        // round(16.24 × 2) = 32 px, and the glyph draws in the middle 44%.
        int p = dp(sizeDp * 0.28f);
        f.addView(g, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        g.setPadding(p, p, p, p);
        f.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                sender.send(vcode);
            }
        });
        // Runs after the listener is set so that an unsupported key can have that listener removed
        // again.
        applySupport(f, vcode);
        return f;
    }

    /** Dim + disable a button the receiver doesn't support. */
    private void applySupport(View v, int vcode) {
        // An unsupported key drops to 26% opacity and loses its listener and clickability; nothing
        // here enables it again later.
        if (!sender.supports(vcode)) {
            v.setAlpha(0.26f);
            v.setOnClickListener(null);
            v.setClickable(false);
        }
    }

    private TextView key(String label, final int vcode, int fill, int ink, int sp, int radius) {
        TextView k = new TextView(getContext());
        k.setText(label);
        k.setTextColor(ink);
        k.setTextSize(sp);
        k.setGravity(Gravity.CENTER);
        // Labels of 20 sp and up, such as the digits and rocker signs, use normal weight; smaller
        // labels are bold.
        k.setTypeface(Typeface.create(Typeface.DEFAULT, sp >= 20 ? Typeface.NORMAL : Typeface.BOLD));
        // Fill 0 means no background at all, which leaves the caller free to set one.
        if (fill != 0) k.setBackground(pressable(fill, darken(fill), radius));
        k.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                sender.send(vcode);
            }
        });
        applySupport(k, vcode);
        return k;
    }

    // ---- Drawable / colour helpers ----

    /** Rounded rectangle; radius is in dp. */
    private GradientDrawable round(int fill, int radius, int stroke) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fill);
        d.setCornerRadius(dp(radius));
        // The stroke is never thinner than 1 px, even where dp(1) would round to 0.
        if (stroke != 0) d.setStroke(Math.max(1, dp(1)), stroke);
        return d;
    }

    private StateListDrawable pressable(int fill, int pressed, int radius) {
        StateListDrawable s = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the pressed entry has to come
        // before the empty catch-all entry.
        s.addState(new int[]{android.R.attr.state_pressed}, round(pressed, radius, 0));
        s.addState(new int[]{}, round(fill, radius, 0));
        return s;
    }

    /**
     * Scales each channel by 0.78 and truncates, and Color.rgb returns an opaque colour: SURFACE2
     * 0xFF1B232C becomes 0xFF151B22.
     */
    private static int darken(int c) {
        return Color.rgb((int) (Color.red(c) * 0.78), (int) (Color.green(c) * 0.78),
                (int) (Color.blue(c) * 0.78));
    }

    /**
     * Rounds to the nearest pixel, so dp(0.3f) at density 1.0 yields 0.
     */
    private int dp(float v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
