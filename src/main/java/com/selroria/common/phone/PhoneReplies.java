/*
 * Builds the replies sent back to the phone, each made of a tag from PhoneTags, its data bytes and
 * a null sender.
 */
package com.selroria.common.phone;

import java.nio.charset.StandardCharsets;

/**
 * Builds the replies sent to the phone.
 */
public class PhoneReplies {
    /**
     * Every reply passes through here, so no reply carries a sender.
     */
    private static PhoneMessage reply(int tag, byte[] data) {
        return new PhoneMessage(tag, data, null);
    }

    public static PhoneMessage ok() {
        return reply(PhoneTags.OK, new byte[0]);
    }

    public static PhoneMessage noMessage() {
        return reply(PhoneTags.NO_MESSAGE, new byte[0]);
    }

    /**
     * The text is sent as its UTF-8 bytes.
     */
    public static PhoneMessage error(String text) {
        return reply(PhoneTags.ERROR, text.getBytes(StandardCharsets.UTF_8));
    }

    public static PhoneMessage baseAddress(PhoneBaseAddress address) {
        return reply(PhoneTags.BASE_ADDRESS, address.toBytes());
    }

    /**
     * The count is sent as four big-endian bytes, so 3 becomes {0,0,0,3}.
     */
    public static PhoneMessage messageCount(int count) {
        return reply(PhoneTags.MESSAGE_COUNT, ByteUtils.toBytes(count, 4));
    }

    /**
     * {contact-id:uint32}{message-id:uint32}{messages-after:uint32}{message}
     */
    public static PhoneMessage secureMessage(int contactId, int msgId, int msgSeq, byte[] message) {
        // A 12-byte header of three ints precedes the message bytes: contact 1, message 5 and 2
        // after gives {0,0,0,1,0,0,0,5,0,0,0,2} followed by the message.
        return reply(PhoneTags.SECURE_MESSAGE, ByteUtils.concat(ByteUtils.toBytes(contactId, 4),
                ByteUtils.toBytes(msgId, 4), ByteUtils.toBytes(msgSeq, 4), message));
    }

    public static PhoneMessage meansList(byte[] means) {
        return reply(PhoneTags.MEANS_LIST, means);
    }
}
