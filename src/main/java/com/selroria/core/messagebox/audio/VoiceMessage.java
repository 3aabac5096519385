package com.selroria.core.messagebox.audio;

/**
 * A voice message in its recorded format.
 */
public class VoiceMessage {
    private final byte[] data;

    public VoiceMessage(byte[] data) {
        // The bytes are kept as given, not copied.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
