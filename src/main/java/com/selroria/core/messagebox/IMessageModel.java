package com.selroria.core.messagebox;

import com.selroria.core.model.Contact;

/**
 * A message of a message box.
 */
public interface IMessageModel {
    enum MessageDirection { INCOMING, OUTGOING }

    /**
     * Messages not yet stored have id 0 until sendMessage assigns one.
     */
    int getId();

    /**
     * @return The message time in ms.
     */
    long getTime();

    /**
     * @return The first contact found for an address the message is from, or null.
     */
    Contact resolveContact(ContactLookup lookup);
}
