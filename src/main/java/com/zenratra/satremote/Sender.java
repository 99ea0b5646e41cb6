/*
 * Contract the remote screen uses to reach a receiver: integer key signals through send, checked
 * per key by supports, and free text through sendText, checked by supportsText.
 */
package com.zenratra.satremote;

/** A remote backend that sends key signals and text to the receiver. */
public interface Sender {

    void send(int keySignal);

    /** Does this receiver support the key? */
    boolean supports(int keySignal);

    /** Send text to the receiver's focused input field. */
    void sendText(String text);

    /** Can this backend type text into the receiver's focused field? */
    boolean supportsText();

    /** Name of this backend. */
    String name();
}
