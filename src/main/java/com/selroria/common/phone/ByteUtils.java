/*
 * Converts between ints and big-endian byte arrays and joins byte arrays, the building blocks of
 * phone message data.
 */
package com.selroria.common.phone;

/**
 * Big-endian integer and byte array helpers.
 */
public class ByteUtils {
    /**
     * Reads four bytes from offset, most significant first; masking with 0xff stops sign
     * extension, so {0,0,1,2} gives 258.
     */
    public static int toInt(byte[] data, int offset) {
        int rv = 0;
        for (int i = 0; i < 4; ++i) {
            rv = (rv << 8) | (data[offset + i] & 0xff);
        }
        return rv;
    }

    /**
     * Fills from the last byte backwards, shifting 8 bits each step, so toBytes(258, 4) gives
     * {0,0,1,2}; a length below 4 keeps only the low bytes, and a length above 4 pads with leading
     * zeros.
     */
    public static byte[] toBytes(int value, int length) {
        byte[] rv = new byte[length];
        for (int i = length - 1; i >= 0; --i, value >>>= 8) {
            rv[i] = (byte) value;
        }
        return rv;
    }

    /**
     * Copies the parts in order into one array of their summed length; no parts gives an empty
     * array.
     */
    public static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] rv = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, rv, offset, part.length);
            offset += part.length;
        }
        return rv;
    }
}
