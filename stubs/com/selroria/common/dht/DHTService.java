/*
 * Stand-in for the DHT network that the phones reach the Base over: the real network is not
 * rebuilt. This node listens on the loopback address, port selroria.dht.port, and carries the
 * phones' requests one connection at a time.
 *
 * Request: {sender-owner-id:UTF}{tag:uint32}{length:uint32}{data} (empty owner id: unknown sender)
 * Reply:   {tag:uint32}{length:uint32}{data}
 */
package com.selroria.common.dht;

import com.selroria.common.phone.PhoneMessage;
import com.selroria.common.phone.PhoneService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * This Base's DHT node.
 */
public class DHTService {
    private static final Logger logger = Logger.getLogger(DHTService.class);

    private static DHTService instance;

    private final ServerSocket server;
    private final IDHTAddress localAddress;

    private record Address(String getOwnerId, String getHost, int getPort) implements IDHTAddress {
    }

    private DHTService() throws IOException {
        server = new ServerSocket(Integer.getInteger("selroria.dht.port", 0), 50,
                InetAddress.getLoopbackAddress());
        localAddress = new Address(System.getProperty("selroria.owner"),
                server.getInetAddress().getHostAddress(), server.getLocalPort());
    }

    public static synchronized DHTService getInstance() throws IOException {
        if (instance == null) {
            instance = new DHTService();
        }
        return instance;
    }

    public IDHTAddress getLocalAddress() {
        return localAddress;
    }

    /**
     * Hand the phones' requests to the service, on a daemon thread.
     */
    public void listen(PhoneService service) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket phone = server.accept()) {
                    serve(phone, service);
                } catch (IOException ex) {
                    if (!server.isClosed()) {
                        logger.warn("Phone connection failed", ex);
                    }
                }
            }
        }, "DHT " + localAddress.getPort());
        thread.setDaemon(true);
        thread.start();
        logger.info("Listening for phones on " + localAddress.getHost() + ":" + localAddress.getPort());
    }

    private static void serve(Socket phone, PhoneService service) throws IOException {
        DataInputStream in = new DataInputStream(phone.getInputStream());
        DataOutputStream out = new DataOutputStream(phone.getOutputStream());
        while (true) {
            String owner;
            try {
                owner = in.readUTF();
            } catch (EOFException ex) {
                return;
            }
            int tag = in.readInt();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            IDHTAddress sender = owner.isEmpty() ? null
                    : new Address(owner, phone.getInetAddress().getHostAddress(), phone.getPort());
            PhoneMessage reply = service.receive(new PhoneMessage(tag, data, sender));
            out.writeInt(reply.getTag());
            out.writeInt(reply.getData().length);
            out.write(reply.getData());
            out.flush();
        }
    }

    /**
     * Stop listening and forget this node.
     */
    public void close() throws IOException {
        synchronized (DHTService.class) {
            instance = null;
        }
        server.close();
    }
}
