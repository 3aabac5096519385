package com.selroria.gw.phone;

import com.selroria.core.cube.IComMeans;

import java.util.Comparator;

/**
 * Orders means ascending by priority number for CommMeansList.sortByPriority.
 */
class PriorityComparator implements Comparator {

    final CommMeansList owner;

    PriorityComparator(CommMeansList list) {
        owner = list;
    }

    /**
     * Compare two communication means priority.
     *
     * @param a The first.
     * @param b The second.
     * @return Difference of the two priority numbers: negative if a has the
     * lower number, zero if both are equal, positive otherwise.
     */
    public int compareByPriority(IComMeans a, IComMeans b) {
        // Priorities 2 and 5 give -3, so a comes first.
        return a.getPriority() - b.getPriority();
    }

    /**
     * @see #compareByPriority(IComMeans, IComMeans) 
     */
    public int compare(Object a, Object b) {
        return compareByPriority((IComMeans) a, (IComMeans) b);
    }
}
