/*
 * Gives each means of a contact a priority from cube.properties for the current location and
 * disposition. The setters store the ubiety in volatile fields; getComMeans rereads
 * cube.properties on each call and, for every contact key means.<kind>, looks up <location
 * id>.<disposition id>.<kind>.
 */
package com.selroria.core.cube;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.registry.ServicePlant;
import com.selroria.core.model.Contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * The cube: priorities of the means of communication for my ubiety
 * (location and disposition), from cube.properties.
 */
public class CubeService {
    public static final String SERVICE_ID = "CubeService";

    private volatile Location location;
    private volatile Disposition disposition;

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setDisposition(Disposition disposition) {
        this.disposition = disposition;
    }

    /**
     * @return One means per "means.&lt;kind&gt;" of the contact, with its priority.
     */
    public Collection<IComMeans> getComMeans(Contact contact) throws StorageException {
        Properties cube = ServicePlant.load(ServicePlant.dataFile("cube.properties"));
        // Each field is read once into a local, so a concurrent setter cannot change a value
        // between the null check and building the prefix.
        Location loc = location;
        Disposition disp = disposition;
        // Location 1 and disposition 2 give the prefix "1.2."; if either is unset there is no
        // prefix and every priority is 0.
        String prefix = loc == null || disp == null ? null : loc.getId() + "." + disp.getId() + ".";
        Properties data = contact.getData();
        // Every means of the contact shares its server, 0 when the key is absent; a non-numeric
        // value throws NumberFormatException.
        int serverId = Integer.parseInt(data.getProperty("server", "0"));
        List<IComMeans> means = new ArrayList<IComMeans>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("means.")) {
                // Six is the length of "means.", so key means.mail with prefix "1.2." looks up
                // 1.2.mail; a missing cube entry gives priority 0.
                String priority = prefix == null ? null : cube.getProperty(prefix + key.substring(6));
                means.add(new ComMeans(priority == null ? 0 : Integer.parseInt(priority),
                        data.getProperty(key), serverId));
            }
        }
        return means;
    }
}
