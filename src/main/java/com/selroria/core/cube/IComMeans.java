package com.selroria.core.cube;

/**
 * A contact's means of communication.
 */
public interface IComMeans {
    /**
     * @return The priority, 0 when the means is not to be used.
     */
    int getPriority();

    /**
     * ComMeans gives the value of the contact's means key here.
     */
    String getIdentity();

    int getServerId();
}
