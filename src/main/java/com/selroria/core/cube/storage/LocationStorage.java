package com.selroria.core.cube.storage;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.registry.ServicePlant;
import com.selroria.core.cube.Location;

/**
 * The locations of locations.properties.
 */
public class LocationStorage {
    /**
     * @return The location, null for an unknown id.
     */
    public Location getLocation(int id) throws StorageException {
        // The file is read again on each call. A missing file throws StorageException rather than
        // giving null.
        String name = ServicePlant.load(ServicePlant.dataFile("locations.properties"))
                .getProperty(String.valueOf(id));
        return name == null ? null : new Location(id, name);
    }
}
