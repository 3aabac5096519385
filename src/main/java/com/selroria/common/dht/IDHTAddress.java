package com.selroria.common.dht;

/**
 * Address of a node on the DHT network.
 */
public interface IDHTAddress {
    /**
     * PhoneBaseAddress writes the owner id, host and port in this order.
     */
    String getOwnerId();

    String getHost();

    int getPort();
}
