package com.selroria.common.phone;

import com.selroria.common.dht.IDHTAddress;

/**
 * A phone request or reply: a tag and its data.
 */
public class PhoneMessage {
    private final int tag;
    private final byte[] data;
    private final IDHTAddress sender;

    /**
     * @param sender The sender, null for replies and unknown senders.
     */
    public PhoneMessage(int tag, byte[] data, IDHTAddress sender) {
        this.tag = tag;
        // The array is kept, not copied, so later changes by the caller show through.
        this.data = data;
        this.sender = sender;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getData() {
        return data;
    }

    public IDHTAddress getSender() {
        return sender;
    }

    @Override
    public String toString() {
        // Names the tag through PhoneTags, or falls back to its number. data must not be null
        // here.
        return PhoneTags.toName(tag) + "[" + data.length + " bytes]";
    }
}
