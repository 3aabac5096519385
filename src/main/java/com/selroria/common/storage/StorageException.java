package com.selroria.common.storage;

/**
 * A storage could not be found or read.
 */
public class StorageException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The cause may be null, as when no storage is registered.
     */
    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
