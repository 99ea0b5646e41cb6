/*
 * Immutable description of one receiver: address, display name, model, whether a password is
 * needed, and a kind number. The five-argument constructor delegates with kind 0, and the full
 * constructor trims the name, falling back to "Enigma2" when it is blank, and turns a null model
 * into "".
 */
package com.zenratra.satremote;

public class Receiver {
    public final int kind;
    public final String host;
    public final int port;
    public final String name;
    public final String model;
    public final boolean needsPassword;

    public Receiver(String host, int port, String name, String model, boolean needsPassword) {
        this(host, port, name, model, needsPassword, 0);
    }

    public Receiver(String host, int port, String name, String model, boolean needsPassword, int kind) {
        this.kind = kind;
        this.host = host;
        this.port = port;
        this.name = (name == null || name.trim().isEmpty()) ? "Enigma2" : name.trim();
        this.model = (model == null) ? "" : model;
        this.needsPassword = needsPassword;
    }

    public String address() {
        return host + ":" + port;
    }

    @Override
    public String toString() {
        return name + " — " + address();
    }
}
