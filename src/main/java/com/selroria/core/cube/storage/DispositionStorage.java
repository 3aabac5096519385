package com.selroria.core.cube.storage;

import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.registry.ServicePlant;
import com.selroria.core.cube.Disposition;

/**
 * The dispositions of dispositions.properties.
 */
public class DispositionStorage {
    /**
     * @return The disposition, null for an unknown id.
     */
    public Disposition getDisposition(int id) throws StorageException {
        // The file is read again on each call. A missing file throws StorageException rather than
        // giving null.
        String name = ServicePlant.load(ServicePlant.dataFile("dispositions.properties"))
                .getProperty(String.valueOf(id));
        return name == null ? null : new Disposition(id, name);
    }
}
