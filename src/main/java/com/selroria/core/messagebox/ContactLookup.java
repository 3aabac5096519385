package com.selroria.core.messagebox;

import com.selroria.core.model.Contact;

/**
 * Finds the contacts of an address.
 */
public interface ContactLookup {
    /**
     * Gives an empty array, not null, when nothing matches. resolveContact reads its length.
     */
    Contact[] findContacts(String addr);
}
