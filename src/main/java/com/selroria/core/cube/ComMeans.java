/*
 * Immutable holder of one contact means: the priority the cube gives it for the current ubiety,
 * the identity it is reached by, and the contact's server id.
 */
package com.selroria.core.cube;

/**
 * A means of communication with its priority in the current ubiety.
 */
public class ComMeans implements IComMeans {
    private final int priority;
    private final String identity;
    private final int serverId;

    public ComMeans(int priority, String identity, int serverId) {
        this.priority = priority;
        this.identity = identity;
        this.serverId = serverId;
    }

    public int getPriority() {
        return priority;
    }

    public String getIdentity() {
        return identity;
    }

    public int getServerId() {
        return serverId;
    }
}
