package com.selroria.gw.phone;

import com.selroria.common.phone.ByteUtils;

/**
 * Ubiety info.
 * 
 * Data payload:
 * <4 bytes of Ubiety's Y><4 bytes of Ubiety's X>
 * 
 */
public class Ubiety {
    /**
     * X coordinate.
     */
    private int xCoordinate;

    /**
     * Y coordinate.
     */
    private int yCoordinate;
    
    /**
     * @return the xCoordinate
     */
    public int getXCoordinate() {
        return xCoordinate;
    }
    
    /**
     * @return the yCoordinate
     */
    public int getYCoordinate() {
        return yCoordinate;
    }
    
    @Override
    public String toString() {
        // Prints Y before X, matching the wire order.
        return "Ubiety(" + yCoordinate + "," + xCoordinate + ")";
    }
    
    /**
     * Formalize to byte foolow for commmunications.
     * 
     * @return The bytes.
     */
    public byte[] toBytes() {
        // Writes Y first, then X, 4 bytes each, the same order fromBytes reads, so the two
        // round-trip.
        return ByteUtils.concat(
                ByteUtils.toBytes(yCoordinate, 4),
                ByteUtils.toBytes(xCoordinate, 4));
    }
    
    /**
     * Build from byte foolow.
     * 
     * @param data The data.
     */
    public static Ubiety fromBytes(byte[] data) {
        // Exactly 8 bytes: Y at offset 0, X at offset 4. This is the reverse of the field order.
        if (data == null || data.length != 8) {
            throw new IllegalArgumentException("Invalid Ubiety data format.");
        }
        
        Ubiety instance = new Ubiety();
        instance.yCoordinate = ByteUtils.toInt(data, 0);
        instance.xCoordinate = ByteUtils.toInt(data, 4);
        return instance;
    }
}
