/*
 * Numbers the phone message tags and maps each tag number to a name for logging and error text.
 */
package com.selroria.common.phone;

/**
 * Phone message tags.
 */
public class PhoneTags {
    public static final int OK = 0;
    public static final int ERROR = 1;
    public static final int BASE_ADDRESS = 3;
    public static final int NO_MESSAGE = 4;
    public static final int MEANS_LIST = 7;
    public static final int MESSAGE_COUNT = 10;
    public static final int SECURE_MESSAGE = 12;

    /**
     * Indexed by tag number, so it also names the request tags 2, 5, 6, 8, 9 and 11, which have no
     * constant here; its order must match the numbers.
     */
    private static final String[] NAMES = {"OK", "ERROR", "QUERY_BASE",
        "BASE_ADDRESS", "NO_MESSAGE", "UPDATE_UBIETY", "QUERY_MEANS",
        "MEANS_LIST", "DELIVER_MESSAGE", "POLL_MESSAGES", "MESSAGE_COUNT",
        "FETCH_MESSAGE", "SECURE_MESSAGE"};

    /**
     * @return The tag's name, or its number for an unknown tag.
     */
    public static String toName(int tag) {
        // Tags below 0 or at least 13 give their digits, so 20 becomes "20".
        return tag >= 0 && tag < NAMES.length ? NAMES[tag] : String.valueOf(tag);
    }
}
