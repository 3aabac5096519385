package com.selroria.gw.phone;

import com.selroria.core.cube.IComMeans;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Priority-sorted list of a contact's means of communication.
 * 
 */
public class CommMeansList {
    /**
     * The means of communication.
     */
    private List means;

    /**
     * Initialize instance.
     *
     * @param means
     */
    public CommMeansList(Collection means) {
        assert means != null && means.size() > 0;
        // Copied so that sorting never reorders the caller's collection. An empty list is not
        // allowed because serialize reads the first element unconditionally.
        this.means = new ArrayList(means);
    }
    
    /**
     * Sort least priority to first.
     */
    private void sortByPriority() {
        // Sorts ascending by priority number, so the lowest number comes first.
        Collections.sort(means, new PriorityComparator(this));
    }
    
    /**
     * Count the actual number of prioritized means.
     *
     * @return How many means with priority bigger than zero.
     */
    private int countPrioritized() {
        // This must equal the number of entries serialize writes, which is only those with
        // priority above zero.
        int rv = 0;
        for (Iterator it = means.iterator(); it.hasNext(); ) {
            IComMeans means = (IComMeans) it.next();
            if (means.getPriority() > 0) {
                ++rv;
            }
        }
        return rv;
    }

    /**
     * Serialize to network form.
     * 
     * @param list The list.
     * @return Serialized bytes.
     * 
     * (final Server):
     * {peer-server-id:uint32}
     * {list-count:uint32}
     * {Comm-means}+
     * 
     * (Comm-means):
     * {comm-means-priority:uint32}
     * {comm-means-identity-size:uint16}{Comm-means-identity}
     */
    public static byte[] serialize(CommMeansList list) {
        if (list == null) {
            return new byte[0];
        }
        
        // Sorting first makes the server id come from the means with the lowest priority number,
        // even when that means is itself skipped below.
        list.sortByPriority();
        
        IComMeans firstMeans = (IComMeans) list.means.iterator().next();
        int serverId = firstMeans.getServerId();
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(baos);
            
            dos.writeInt(serverId);
            dos.writeInt(list.countPrioritized());
            
            for (Iterator it = list.means.iterator(); it.hasNext(); ) {
                IComMeans means = (IComMeans) it.next();
                if (means.getPriority() <= 0) {
                    continue;
                }
                
                dos.writeInt(means.getPriority());
                // writeUTF adds a 2-byte length. Priority 3 with identity "abc" takes 4+2+3 = 9
                // bytes, so a list with one such entry is 8+9 = 17 bytes.
                dos.writeUTF(means.getIdentity());
            }
            dos.flush();
            
            return baos.toByteArray();
        } catch (IOException ex) {
            // Returns the same empty result as a null list.
            return new byte[0];
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
