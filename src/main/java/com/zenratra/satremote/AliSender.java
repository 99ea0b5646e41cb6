/*
 * Turns abstract Keys actions into the key names of the G-MScreen protocol and sends them through
 * AliClient as tasks on the io executor, so the blocking socket calls never run on the caller's
 * thread. MainActivity builds its connecting screen before the login, with a null client; keys
 * pressed then send nothing. The protocol takes no text, so the remote shows no search box.
 */
package com.zenratra.satremote;

import java.util.concurrent.ExecutorService;

/** G-MScreen sender: key names over the box's TCP session. */
public class AliSender implements Sender {
    private final AliClient client;
    private final ExecutorService io;

    public AliSender(AliClient client, ExecutorService io) {
        this.client = client;
        this.io = io;
    }

    @Override
    public String name() { return "G-MScreen"; }
    @Override
    public boolean supports(int action) { return key(action) != null; }
    @Override
    public boolean supportsText() { return false; }

    /** action → the name of its Keys constant; null for an action the remote screen does not show. */
    private static String key(int action) {
        // Digits are consecutive from N0, so N0 + d is named "N" + d.
        if (action >= Keys.N0 && action <= Keys.N9) return "N" + (action - Keys.N0);
        switch (action) {
            case Keys.POWER:      return "POWER";
            case Keys.MUTE:       return "MUTE";
            case Keys.VOLUP:      return "VOLUP";
            case Keys.VOLDOWN:    return "VOLDOWN";
            case Keys.UP:         return "UP";
            case Keys.DOWN:       return "DOWN";
            case Keys.LEFT:       return "LEFT";
            case Keys.RIGHT:      return "RIGHT";
            case Keys.OK:         return "OK";
            case Keys.BACK:       return "BACK";
            case Keys.MENU:       return "MENU";
            case Keys.INFO:       return "INFO";
            case Keys.EPG:        return "EPG";
            case Keys.FAV:        return "FAV";
            case Keys.CHUP:       return "CHUP";
            case Keys.CHDOWN:     return "CHDOWN";
            case Keys.AUDIO:      return "AUDIO";
            case Keys.TVRADIO:    return "TVRADIO";
            case Keys.PLAY:       return "PLAY";
            case Keys.PAUSE:      return "PAUSE";
            case Keys.STOP:       return "STOP";
            case Keys.REW:        return "REW";
            case Keys.FF:         return "FF";
            case Keys.RED:        return "RED";
            case Keys.GREEN:      return "GREEN";
            case Keys.YELLOW:     return "YELLOW";
            case Keys.BLUE:       return "BLUE";
            default:              return null;
        }
    }

    @Override
    public void send(int action) {
        final String key = key(action);
        // Unsupported actions, and keys pressed before the login, are dropped here.
        if (key == null || client == null) return;
        io.execute(new Runnable() {
            @Override
            public void run() { client.key(key); }
        });
    }

    /** The protocol takes no text; supportsText() is false, so nothing calls this. */
    @Override
    public void sendText(String text) {}
}
