/*
 * Keeps a static registry of storages by name and locates and reads the properties files of the
 * data folder, whose root comes from the selroria.data system property.
 */
package com.selroria.common.storage.registry;

import com.selroria.common.storage.StorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the storages, and the data files they read.
 */
public class ServicePlant {
    /**
     * Shared by all threads; a ConcurrentHashMap rejects null names and null storages.
     */
    private static final Map<String, Object> storages = new ConcurrentHashMap<String, Object>();

    /**
     * Registering a second storage under the same name replaces the first.
     */
    public static void register(String name, Object storage) {
        storages.put(name, storage);
    }

    public static Object getStorage(String name) throws StorageException {
        Object storage = storages.get(name);
        // An unknown name fails with a checked StorageException instead of returning null.
        if (storage == null) {
            throw new StorageException("No storage registered as " + name, null);
        }
        return storage;
    }

    /**
     * @param path Path under the data folder (setting selroria.data).
     */
    public static File dataFile(String path) {
        // The property is read on every call, so setting it later redirects every data file;
        // without it, paths resolve against a folder named data in the working directory.
        return new File(System.getProperty("selroria.data", "data"), path);
    }

    /**
     * Read a properties file of the data folder.
     */
    public static Properties load(File file) throws StorageException {
        Properties props = new Properties();
        // A missing file is also an IOException, so it surfaces as a StorageException naming the
        // file.
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException ex) {
            throw new StorageException("Unable to read " + file, ex);
        }
        return props;
    }
}
