package com.selroria.core.messagebox.store.box;

/**
 * The message boxes: folders of the data folder.
 */
public class MessageBoxes {
    /**
     * Folder names under the data folder, resolved through ServicePlant.dataFile.
     */
    public static final String INBOX = "inbox";
    public static final String OUTBOX = "outbox";
}
