package com.selroria.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The identities a message is sent from.
 */
public class FromInformation {
    private final List<ComIdentity> identities = new ArrayList<ComIdentity>();

    public void add(ComIdentity identity) {
        identities.add(identity);
    }

    /**
     * @return Whether there is at least one identity.
     */
    public boolean isValid() {
        return !identities.isEmpty();
    }

    /**
     * Gives "<from>", then one identity element per identity in the order added, then "</from>".
     * With no identity it is "<from></from>".
     */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<from>");
        for (ComIdentity id : identities) {
            xml.append("<identity entity=\"").append(id.getEntityName())
                    .append("\" address=\"").append(id.getAddress()).append("\"/>");
        }
        return xml.append("</from>").toString();
    }
}
