/*
 * Turns abstract Keys actions into Enigma2 keycodes and sends them through E2Client as tasks on
 * the io executor, so the blocking network calls never run on the caller's thread. When a key
 * press fails, a status message and a disconnected flag are posted to the view through a
 * main-looper Handler, so the view is only touched on the UI thread. Text input is sent the same
 * way, but its result is discarded. The view is attached later with setView; while it is null,
 * failures give no feedback.
 */
package com.zenratra.satremote;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

/** Enigma2 sender: REST calls against the box's web interface. */
public class E2Sender implements Sender {
    private final E2Client client;
    private final ExecutorService io;
    private RemoteView view;
    /**
     * Bound to the main looper, so runnables posted from executor threads run on the UI thread.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());

    public E2Sender(E2Client client, ExecutorService io) {
        this.client = client;
        this.io = io;
    }

    public void setView(RemoteView v) { view = v; }

    @Override
    public String name() { return "شبكة"; }
    @Override
    public boolean supports(int action) { return code(action) >= 0; }
    @Override
    public boolean supportsText() { return true; }

    /** action → Enigma2 keycode; -1 = not supported by E2. */
    private static int code(int action) {
        switch (action) {
            case Keys.POWER:      return E2Client.KEY_POWER;
            case Keys.MUTE:       return E2Client.KEY_MUTE;
            case Keys.VOLUP:      return E2Client.KEY_VOLUMEUP;
            case Keys.VOLDOWN:    return E2Client.KEY_VOLUMEDOWN;
            case Keys.UP:         return E2Client.KEY_UP;
            case Keys.DOWN:       return E2Client.KEY_DOWN;
            case Keys.LEFT:       return E2Client.KEY_LEFT;
            case Keys.RIGHT:      return E2Client.KEY_RIGHT;
            case Keys.OK:         return E2Client.KEY_OK;
            case Keys.BACK:       return E2Client.KEY_EXIT;
            case Keys.MENU:       return E2Client.KEY_MENU;
            case Keys.INFO:       return E2Client.KEY_INFO;
            case Keys.EPG:        return E2Client.KEY_EPG;
            case Keys.FAV:        return E2Client.KEY_FAVORITES;
            case Keys.N0:         return E2Client.KEY_0;
            case Keys.N1:         return E2Client.KEY_1;
            case Keys.N2:         return E2Client.KEY_2;
            case Keys.N3:         return E2Client.KEY_3;
            case Keys.N4:         return E2Client.KEY_4;
            case Keys.N5:         return E2Client.KEY_5;
            case Keys.N6:         return E2Client.KEY_6;
            case Keys.N7:         return E2Client.KEY_7;
            case Keys.N8:         return E2Client.KEY_8;
            case Keys.N9:         return E2Client.KEY_9;
            case Keys.CHUP:       return E2Client.KEY_CHANNELUP;
            case Keys.CHDOWN:     return E2Client.KEY_CHANNELDOWN;
            case Keys.AUDIO:      return E2Client.KEY_AUDIO;
            // TVRADIO always sends the TV key; KEY_RADIO is not used by this mapping.
            case Keys.TVRADIO:    return E2Client.KEY_TV;
            case Keys.SUBTITLE:   return E2Client.KEY_SUBTITLE;
            case Keys.PLAY:       return E2Client.KEY_PLAY;
            case Keys.PAUSE:      return E2Client.KEY_PAUSE;
            case Keys.STOP:       return E2Client.KEY_STOP;
            case Keys.REW:        return E2Client.KEY_REWIND;
            case Keys.FF:         return E2Client.KEY_FASTFORWARD;
            case Keys.REC:        return E2Client.KEY_RECORD;
            case Keys.RED:        return E2Client.KEY_RED;
            case Keys.GREEN:      return E2Client.KEY_GREEN;
            case Keys.YELLOW:     return E2Client.KEY_YELLOW;
            case Keys.BLUE:       return E2Client.KEY_BLUE;
            case Keys.TEXT:       return E2Client.KEY_TEXT;
            case Keys.TIMESHIFT:  return E2Client.KEY_TIMESHIFT;
            case Keys.PREV:       return E2Client.KEY_PREVIOUS;
            case Keys.NEXT:       return E2Client.KEY_NEXT;
            default:              return -1;
        }
    }

    @Override
    public void send(final int action) {
        final int keyCode = code(action);
        // Unsupported actions are dropped silently here, before any task is queued.
        if (keyCode < 0) return;
        io.execute(new Runnable() {
            @Override
            public void run() {
                // client.key blocks for up to its connect and read timeouts, which is why it runs
                // inside the executor task and not on the caller's thread.
                if (!client.key(keyCode) && view != null) {
                    ui.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because setView(null) may run between
                            // the post and the moment this runnable executes.
                            if (view == null) return;
                            // Shows a fixed status message first and then marks the view
                            // disconnected.
                            view.setStatus("\u0627\u0644\u0631\u0633\u064a\u0641\u0631 \u0645\u0631\u062f\u0651\u0634 \u2014 \u0627\u062a\u0623\u0643\u062f \u0625\u0646\u0647 \u0639\u0644\u0649 \u0646\u0641\u0633 \u0627\u0644\u0634\u0628\u0643\u0629");
                            view.setConnected(false);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void sendText(final String text) {
        io.execute(new Runnable() {
            @Override
            public void run() { client.text(text); }
        });
    }
}
