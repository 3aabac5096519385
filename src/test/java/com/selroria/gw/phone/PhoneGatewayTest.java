/*
 * Starts the phone gateway bundle on a copy of the data folder and talks to it as a phone would,
 * over a loopback socket to the DHT node's port. Each test sends framed requests made of an owner
 * id, a tag number and data, and compares the framed replies with replies built by PhoneReplies.
 * The tests cover base queries, ubiety and means lists, delivery to the outbox, inbox polling and
 * fetching, unsupported tags and shutdown.
 */
package com.selroria.gw.phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selroria.common.dht.DHTService;
import com.selroria.common.phone.ByteUtils;
import com.selroria.common.phone.PhoneMessage;
import com.selroria.common.phone.PhoneReplies;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;

/**
 * A phone talking to the started bundle over the DHT node's socket.
 */
public class PhoneGatewayTest {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A proxy BundleContext that answers every method call with null.
     */
    private final BundleContext context = (BundleContext) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] {BundleContext.class}, (p, m, a) -> null);
    private Activator activator;
    private int port;
    private Socket phone;

    @Before
    public void start() throws Exception {
        // Copies each top-level entry of the project's data folder into the temporary folder, so
        // tests that write the outbox or inbox leave the originals untouched; Files.copy copies a
        // directory as an empty one.
        for (File file : new File("data").listFiles()) {
            Files.copy(file.toPath(), folder.getRoot().toPath().resolve(file.getName()));
        }
        // The properties are set before the activator starts; ServicePlant reads selroria.data on
        // every call, and the port actually used by the DHT node is read back from its local
        // address.
        System.setProperty("selroria.data", folder.getRoot().getPath());
        System.setProperty("selroria.owner", "owner-1");
        System.setProperty("selroria.dht.port", "0");
        activator = new Activator();
        activator.start(context);
        port = DHTService.getInstance().getLocalAddress().getPort();
        // One socket carries every request of a test.
        phone = new Socket(InetAddress.getLoopbackAddress(), port);
    }

    @After
    public void stop() throws Exception {
        phone.close();
        // Null when a test has already stopped the activator, so it is not stopped twice.
        if (activator != null) {
            activator.stop(context);
        }
    }

    /**
     * Writes {owner:UTF}{tag:int32}{length:int32}{data} and reads back
     * {tag:int32}{length:int32}{data}; the reply gets a null sender, like the replies PhoneReplies
     * builds.
     */
    private PhoneMessage send(String owner, int tag, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(phone.getOutputStream());
        out.writeUTF(owner);
        out.writeInt(tag);
        out.writeInt(data.length);
        out.write(data);
        DataInputStream in = new DataInputStream(phone.getInputStream());
        int replyTag = in.readInt();
        byte[] reply = new byte[in.readInt()];
        in.readFully(reply);
        return new PhoneMessage(replyTag, reply, null);
    }

    /**
     * Joins big-endian ints, so ints(1, 2) gives the eight bytes {0,0,0,1,0,0,0,2}.
     */
    private static byte[] ints(int... values) {
        byte[] rv = new byte[0];
        for (int value : values) {
            rv = ByteUtils.concat(rv, ByteUtils.toBytes(value, 4));
        }
        return rv;
    }

    private static void assertReply(PhoneMessage expected, PhoneMessage reply) {
        assertEquals(expected.getTag(), reply.getTag());
        // The reply data decoded as UTF-8 is the failure message, so a failed comparison shows any
        // error text.
        assertArrayEquals(new String(reply.getData(), StandardCharsets.UTF_8),
                expected.getData(), reply.getData());
    }

    @Test
    public void stopEndsListening() throws Exception {
        activator.stop(context);
        activator = null;
        try {
            // Connecting after stop must fail with ConnectException; a successful connection fails
            // the test.
            new Socket(InetAddress.getLoopbackAddress(), port).close();
            fail("Still listening");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void queryBaseOnlyForTheOwner() throws Exception {
        ByteArrayOutputStream address = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(address);
        // The expected base address uses the PhoneBaseAddress layout: owner id and host as UTF,
        // then the port.
        dos.writeUTF("owner-1");
        dos.writeUTF("127.0.0.1");
        dos.writeInt(port);
        // Tag 2 is QUERY_BASE and 3 is BASE_ADDRESS; another owner id is refused, and an empty
        // owner id gets a general error.
        assertReply(new PhoneMessage(3, address.toByteArray(), null), send("owner-1", 2, new byte[0]));
        assertReply(PhoneReplies.error("Query prohibited."), send("owner-2", 2, new byte[0]));
        assertReply(PhoneReplies.error("Unknown error."), send("", 2, new byte[0]));
    }

    @Test
    public void ubietyChangesTheMeansList() throws Exception {
        // Tag 6 is QUERY_MEANS and tag 5 is UPDATE_UBIETY, here sent with the ints 1 and 2; before
        // that update, the expected list for contact 1 is just the ints 7 and 0.
        assertReply(PhoneReplies.meansList(ints(7, 0)), send("owner-1", 6, ints(1)));
        assertReply(PhoneReplies.ok(), send("owner-1", 5, ints(1, 2)));
        ByteArrayOutputStream means = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(means);
        // After the update, the expected list carries two identities, each written after an int.
        dos.write(ints(7, 2, 1));
        dos.writeUTF("alice@chat.example");
        dos.writeInt(2);
        dos.writeUTF("alice@mail.example");
        assertReply(PhoneReplies.meansList(means.toByteArray()), send("owner-1", 6, ints(1)));
        // Contact 3 is expected to be unreachable, an unknown contact 99 to give the ERROR tag,
        // and ubiety data of a single int to be rejected as malformed.
        assertReply(PhoneReplies.error("Contact \"Carol\" unreachable."), send("owner-1", 6, ints(3)));
        assertEquals(1, send("owner-1", 6, ints(99)).getTag());
        assertReply(PhoneReplies.error("Error: Invalid Ubiety data format."), send("owner-1", 5, ints(1)));
    }

    @Test
    public void deliverStoresInTheOutbox() throws Exception {
        byte[] message = new SecureMessage(5L, "Hi", "Hello", new byte[] {1, 2}).toBytes();
        // Tag 8 is DELIVER_MESSAGE; its data is the contact id followed by the encoded message.
        assertReply(PhoneReplies.ok(), send("owner-1", 8, ByteUtils.concat(ints(1), message)));
        // The first delivery lands in outbox/1.properties because the copied outbox starts empty
        // and sendMessage takes the highest id plus one.
        String sent = Files.readString(folder.getRoot().toPath().resolve("outbox/1.properties"));
        // Properties.store escapes = inside values, so the Base64 of {1,2}, AQI=, is written as
        // AQI\=, and the = signs of the from XML likewise.
        for (String line : new String[] {"subject=Hi", "text=Hello", "voice=AQI\\=", "to=alice@base.example",
                "from=<from><identity entity\\=\"Home\" address\\=\"me@home.example\"/></from>"}) {
            assertTrue(sent, sent.contains(line));
        }
        // A contact id without a message, an unknown contact 99 and contact 3 each give the ERROR
        // tag, and contact 2 is refused as outside the audience list.
        assertEquals(1, send("owner-1", 8, ints(1)).getTag());
        assertEquals(1, send("owner-1", 8, ByteUtils.concat(ints(99), message)).getTag());
        assertEquals(1, send("owner-1", 8, ByteUtils.concat(ints(3), message)).getTag());
        assertReply(PhoneReplies.error("Error: Contact Contact(2, Bob) is not in my audience list."),
                send("owner-1", 8, ByteUtils.concat(ints(2), message)));
        byte[] badLength = message.clone();
        // Overwrites the byte six from the end of the encoded message so that, per the expected
        // error, the attachment length exceeds the message data.
        badLength[badLength.length - 6] = 9;
        assertReply(PhoneReplies.error("Error: Secure message decoding error: Attachment length exceeds message data."),
                send("owner-1", 8, ByteUtils.concat(ints(1), badLength)));
    }

    @Test
    public void pollAndFetchTheInbox() throws Exception {
        Path inbox = Files.createDirectories(folder.getRoot().toPath().resolve("inbox"));
        // Three inbox files, ids 5, 6 and 7, share time 1000 and the schema; id 6 comes from an
        // address that matches no contact.
        String from = "schema=selroria-schema://secure_message\ntime=1000\ntext=See you\n"
                + "from=<from><identity entity=\"Alice\" address=\"alice@base.example\"/></from>\n";
        Files.writeString(inbox.resolve("5.properties"), from + "subject=Lunch\nvoice=AQI=\n");
        Files.writeString(inbox.resolve("6.properties"), from.replace("alice", "nobody") + "subject=Spam\n");
        Files.writeString(inbox.resolve("7.properties"), from + "subject=Later\n");
        // Tag 9 is POLL_MESSAGES with the last seen id: after 0 all three count, after 5 two
        // remain.
        assertReply(PhoneReplies.messageCount(3), send("owner-1", 9, ints(0)));
        assertReply(PhoneReplies.messageCount(2), send("owner-1", 9, ints(5)));
        // Two bytes are too short for an id and give the ERROR tag.
        assertEquals(1, send("owner-1", 9, new byte[2]).getTag());
        byte[] message = new SecureMessage(1000L, "Lunch", "See you", new byte[] {1, 2}).toBytes();
        // Tag 11 is FETCH_MESSAGE: after 0 it gives message 5 for contact 1 with 2 messages after
        // it; after 5 it skips message 6, which has no known contact, and gives message 7 with
        // none after; after 7 there is no message.
        assertReply(PhoneReplies.secureMessage(1, 5, 2, message), send("owner-1", 11, ints(0)));
        message = new SecureMessage(1000L, "Later", "See you").toBytes();
        assertReply(PhoneReplies.secureMessage(1, 7, 0, message), send("owner-1", 11, ints(5)));
        assertReply(PhoneReplies.noMessage(), send("owner-1", 11, ints(7)));
    }

    @Test
    public void otherTagsAreNotSupported() throws Exception {
        // Tag 3 is a reply tag, and the expected error ends with its name from PhoneTags.toName.
        assertReply(PhoneReplies.error("Function not supported.BASE_ADDRESS"), send("owner-1", 3, new byte[0]));
    }
}
