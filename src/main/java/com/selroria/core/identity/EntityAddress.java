package com.selroria.core.identity;

/**
 * The address of one of my entities.
 */
public class EntityAddress {
    private final String entityName;
    private final String address;

    public EntityAddress(String entityName, String address) {
        this.entityName = entityName;
        this.address = address;
    }

    public String getEntityName() {
        return entityName;
    }

    /**
     * @param withName Whether to give it as "name &lt;address&gt;".
     */
    public String getAddress(boolean withName) {
        return withName ? entityName + " <" + address + ">" : address;
    }
}
