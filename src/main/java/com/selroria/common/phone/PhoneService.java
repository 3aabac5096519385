/*
 * Base for services that answer phone requests arriving over the DHT: start registers the service
 * with the DHT service to listen, each request given to receive goes to the subclass's
 * handleMessage and its reply is returned, and stop closes the DHT service.
 */
package com.selroria.common.phone;

import com.selroria.common.dht.DHTService;
import com.selroria.common.dht.IDHTAddress;

import java.io.IOException;

/**
 * A service that answers phone requests arriving over the DHT.
 */
public abstract class PhoneService {
    private final DHTService dht;

    public PhoneService(DHTService dht) {
        this.dht = dht;
    }

    public void start() {
        dht.listen(this);
    }

    public void stop() throws IOException {
        dht.close();
    }

    public PhoneMessage receive(PhoneMessage request) {
        return handleMessage(request);
    }

    protected abstract PhoneMessage handleMessage(PhoneMessage request);

    /**
     * @return The request's sender, or null when unknown.
     */
    protected IDHTAddress getSenderAddress(PhoneMessage request) {
        return request.getSender();
    }

    /**
     * The owner id and local address are read from the DHT service on every call, not cached.
     */
    protected String getOwnerId() {
        return dht.getLocalAddress().getOwnerId();
    }

    protected IDHTAddress getLocalAddress() {
        return dht.getLocalAddress();
    }
}
