/*
 * Stores messages as <id>.properties files in box folders under the data folder, through one
 * shared instance. Reading lists a box, loads every file whose id is above a given id, keeps those
 * dated after a given time and sorts them by id; counting and listing both build on that.
 * createMessage makes an unsaved message with id 0, and sendMessage then numbers it past the
 * highest outbox id and writes its properties there.
 */
package com.selroria.core.messagebox.service.impl;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.registry.ServicePlant;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.store.box.MessageBoxes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * The message boxes: one file &lt;box&gt;/&lt;id&gt;.properties a message.
 */
public class MessageService {
    private static final MessageService instance = new MessageService();

    public static MessageService getInstance() {
        return instance;
    }

    private static File[] files(String box) {
        // listFiles returns null when the folder is missing or not a directory, which is treated
        // as an empty box.
        File[] files = ServicePlant.dataFile(box).listFiles((dir, name) -> name.endsWith(".properties"));
        return files == null ? new File[0] : files;
    }

    private static int idOf(File file) {
        String name = file.getName();
        // Strips the suffix and parses the rest, so 12.properties gives 12; a file whose base name
        // is not an integer throws NumberFormatException.
        return Integer.parseInt(name.substring(0, name.length() - ".properties".length()));
    }

    /**
     * @return The messages of the box with id &gt; lastId and time &gt; since, lowest id first.
     */
    private static List<SecureMessageModel> load(String box, int lastId, long since) {
        List<SecureMessageModel> msgs = new ArrayList<SecureMessageModel>();
        for (File file : files(box)) {
            int id = idOf(file);
            if (id > lastId) {
                SecureMessageModel msg;
                try {
                    msg = new SecureMessageModel(id, ServicePlant.load(file));
                } catch (StorageException ex) {
                    // Read failures are rethrown unchecked, so count and list declare no
                    // exception.
                    throw new IllegalStateException(ex.getMessage(), ex);
                }
                if (msg.getTime() > since) {
                    msgs.add(msg);
                }
            }
        }
        // listFiles guarantees no order, so the sort provides lowest id first.
        msgs.sort(Comparator.comparingInt(SecureMessageModel::getId));
        return msgs;
    }

    public int countMessagesAfter(String box, int lastId, long since) {
        // Loads every matching message to count them: ids 5, 6 and 7 after lastId 5 count 2.
        return load(box, lastId, since).size();
    }

    /**
     * @return At most max messages of the schema, lowest id first.
     */
    public List listMessagesAfter(String box, int lastId, long since, String schema, int max) {
        List<SecureMessageModel> msgs = new ArrayList<SecureMessageModel>();
        for (SecureMessageModel msg : load(box, lastId, since)) {
            // Messages without a schema key never match; once max are kept the rest are passed
            // over, and max 0 gives an empty list.
            if (msgs.size() < max && schema.equals(msg.props.getProperty("schema"))) {
                msgs.add(msg);
            }
        }
        return msgs;
    }

    /**
     * @return A new message, dated now.
     */
    public IMessageModel createMessage(String schema, String from, String to,
            IMessageModel.MessageDirection direction) {
        Properties props = new Properties();
        props.setProperty("schema", schema);
        props.setProperty("from", from);
        props.setProperty("to", to);
        props.setProperty("direction", direction.name());
        props.setProperty("time", String.valueOf(System.currentTimeMillis()));
        return new SecureMessageModel(0, props);
    }

    /**
     * Store the message in the outbox under the next free id.
     */
    public synchronized void sendMessage(IMessageModel msg) throws StorageException {
        // Only models made by this service can be cast; another IMessageModel implementation
        // throws ClassCastException.
        SecureMessageModel model = (SecureMessageModel) msg;
        // With outbox files 1 and 3 and a new message of id 0, the highest id is 3 and the message
        // becomes 4; synchronized stops two sends in this process from taking the same id.
        for (File file : files(MessageBoxes.OUTBOX)) {
            model.id = Math.max(model.id, idOf(file));
        }
        ++model.id;
        File file = ServicePlant.dataFile(MessageBoxes.OUTBOX + "/" + model.id + ".properties");
        // Creates the outbox folder on the first send.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            model.props.store(out, null);
        } catch (IOException ex) {
            throw new StorageException("Unable to write " + file, ex);
        }
    }
}

