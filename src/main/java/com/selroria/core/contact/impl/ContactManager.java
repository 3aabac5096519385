/*
 * Reads contacts from contacts.properties, where each key is a contact id, a dot and a field name,
 * and answers lookups by id or by communication identity. Every lookup reads and parses the whole
 * file again, so nothing is cached and edits show at once. A contact's own keys give its message
 * address (identity) and the entity addresses (entity.<name>) it belongs to.
 */
package com.selroria.core.contact.impl;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.registry.ServicePlant;
import com.selroria.core.identity.EntityAddress;
import com.selroria.core.model.Contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The contacts of the file contacts.properties.
 */
public class ContactManager {
    /**
     * Read all contacts, by id.
     */
    private static Map<Integer, Contact> loadAll() throws StorageException {
        Properties file = ServicePlant.load(ServicePlant.dataFile("contacts.properties"));
        // The TreeMap keeps contacts ordered by id.
        Map<Integer, Contact> contacts = new TreeMap<Integer, Contact>();
        for (String key : file.stringPropertyNames()) {
            int dot = key.indexOf('.');
            // Only the first dot splits, so 2.entity.Home becomes contact 2 with key entity.Home;
            // the part before the dot must be an integer.
            int id = Integer.parseInt(key.substring(0, dot));
            // The first key of an id creates its contact, and later keys add to that same
            // Properties.
            contacts.computeIfAbsent(id, k -> new Contact(k, new Properties()))
                    .getData().setProperty(key.substring(dot + 1), file.getProperty(key));
        }
        return contacts;
    }

    /**
     * @return The contact, null when unknown.
     */
    public static Contact getById(int id) throws StorageException {
        return loadAll().get(id);
    }

    /**
     * @return The contacts whose communication identity is the address.
     */
    public static Contact[] findByAddress(String addr) {
        List<Contact> found = new ArrayList<Contact>();
        try {
            for (Contact contact : loadAll().values()) {
                // Compares the whole identity value exactly; contacts without an identity never
                // match.
                if (addr.equals(getCommunicationIdentity(contact))) {
                    found.add(contact);
                }
            }
        } catch (StorageException ex) {
            // Storage failures are rethrown unchecked, so this method declares no exception.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        return found.toArray(new Contact[0]);
    }

    /**
     * @return The address messages to the contact go to, or null.
     */
    public static String getCommunicationIdentity(Contact contact) {
        return contact.getData().getProperty("identity");
    }

    /**
     * @return My entity addresses whose audience the contact is in.
     */
    public static Collection<EntityAddress> getAddresses(Contact contact) {
        List<EntityAddress> rv = new ArrayList<EntityAddress>();
        Properties data = contact.getData();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("entity.")) {
                // Seven is the length of "entity.", so entity.Home gives an entity named Home
                // whose address is the key's value; the order follows the property name set and is
                // unspecified.
                rv.add(new EntityAddress(key.substring(7), data.getProperty(key)));
            }
        }
        return rv;
    }
}
