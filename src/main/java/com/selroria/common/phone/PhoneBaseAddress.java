/*
 * Serializes a DHT node address (owner id, host, port) into the byte layout the phone receives in
 * a base address reply.
 */
package com.selroria.common.phone;

import com.selroria.common.dht.IDHTAddress;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The Base's address as sent to the phone.
 */
public class PhoneBaseAddress {
    private final IDHTAddress address;

    public PhoneBaseAddress(IDHTAddress address) {
        this.address = address;
    }

    /**
     * @return {owner-id:UTF}{host:UTF}{port:uint32}
     */
    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // writeUTF writes a two-byte length then modified UTF-8, and writeInt writes four
        // big-endian bytes; closing the stream before toByteArray flushes every byte.
        try (DataOutputStream dos = new DataOutputStream(baos)) {
            dos.writeUTF(address.getOwnerId());
            dos.writeUTF(address.getHost());
            dos.writeInt(address.getPort());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return baos.toByteArray();
    }
}
