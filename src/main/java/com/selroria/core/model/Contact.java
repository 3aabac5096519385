package com.selroria.core.model;

import java.util.Properties;

/**
 * A contact: its id, personal identifier and its entries of the contacts file.
 */
public class Contact {
    private final int id;
    private final Properties data;

    /**
     * @param data The contact's keys without the "id." prefix.
     */
    public Contact(int id, Properties data) {
        // data is kept, not copied. ContactManager fills it after construction through getData.
        this.id = id;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public String getPersonalIdentifier() {
        // Null when the contact has no name key.
        return data.getProperty("name");
    }

    public Properties getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Contact(" + id + ", " + getPersonalIdentifier() + ")";
    }
}
