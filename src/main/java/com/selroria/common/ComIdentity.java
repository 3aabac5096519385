package com.selroria.common;

/**
 * A communication identity: an address of one of my entities.
 */
public class ComIdentity {
    private final String entityName;
    private final String address;

    /**
     * Both values are kept as given and written out by FromInformation.toXml as XML attributes.
     */
    public ComIdentity(String entityName, String address) {
        this.entityName = entityName;
        this.address = address;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getAddress() {
        return address;
    }
}
