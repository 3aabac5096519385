/*
 * Adapts ContactManager's lookup by address to the ContactLookup interface, so that fetchMessage
 * can resolve a stored secure message's sender to a known contact.
 */
package com.selroria.gw.phone;

import com.selroria.core.contact.impl.ContactManager;
import com.selroria.core.messagebox.ContactLookup;
import com.selroria.core.model.Contact;

class ContactResolver implements ContactLookup {

    final PhoneMessageHandler owner;

    ContactResolver(PhoneMessageHandler outer) {
        owner = outer;
    }

    /**
     * 接口方法.
     *
     * @see com.selroria.core.messagebox.ContactLookup#findContacts(java.lang.String)
     */
    public Contact[] findContacts(String addr) {
        return ContactManager.findByAddress(addr);
    }

}
