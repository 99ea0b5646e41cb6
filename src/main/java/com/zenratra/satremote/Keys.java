/*
 * Defines abstract remote-control actions as int constants grouped in ranges of ten.
 * E2Sender.code() turns each one into an Enigma2 keycode, so a new action needs a case there
 * before it can be sent.
 */
package com.zenratra.satremote;

/** Semantic remote actions. Each transport maps these to its own codes/keys. */
public final class Keys {
    public static final int POWER = 1, MUTE = 2, VOLUP = 3, VOLDOWN = 4;
    public static final int UP = 5, DOWN = 6, LEFT = 7, RIGHT = 8, OK = 9, BACK = 10;
    public static final int MENU = 11, INFO = 12, EPG = 13, FAV = 14;
    /**
     * Digit actions are consecutive from N0 = 20, so N0 + d is the action for digit d (for example
     * N0 + 7 = N7 = 27).
     */
    public static final int N0 = 20, N1 = 21, N2 = 22, N3 = 23, N4 = 24;
    public static final int N5 = 25, N6 = 26, N7 = 27, N8 = 28, N9 = 29;
    public static final int CHUP = 30, CHDOWN = 31;
    public static final int AUDIO = 32, TVRADIO = 33, SUBTITLE = 34;
    public static final int PLAY = 40, PAUSE = 41, STOP = 42, REW = 43, FF = 44, REC = 45;
    public static final int RED = 50, GREEN = 51, YELLOW = 52, BLUE = 53;
    public static final int TEXT = 60, TIMESHIFT = 61, PREV = 62, NEXT = 63;
}
