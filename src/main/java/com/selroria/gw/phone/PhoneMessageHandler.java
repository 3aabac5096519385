/*
 * Answers phone requests by routing each one on its tag to a private handler, which decodes the
 * binary payload with ByteUtils or the gateway's own codecs and answers with a PhoneReplies
 * message. Handlers report bad input or missing data by throwing, and handleMessage turns any
 * exception into an error reply. The ubiety update and means query share two storages and the cube
 * service, which ensureServices fetches once from the registries the bundle activator fills. The
 * message handlers work through the MessageService singleton: delivery builds and sends an
 * outgoing secure message, polling counts inbox messages after an id, and fetching returns the
 * next inbox secure message whose sender is a known contact.
 */
package com.selroria.gw.phone;

import com.selroria.common.ComIdentity;
import com.selroria.common.FromInformation;
import com.selroria.common.dht.DHTService;
import com.selroria.common.dht.IDHTAddress;
import com.selroria.common.phone.ByteUtils;
import com.selroria.common.phone.PhoneBaseAddress;
import com.selroria.common.phone.PhoneMessage;
import com.selroria.common.phone.PhoneReplies;
import com.selroria.common.phone.PhoneService;
import com.selroria.common.phone.PhoneTags;
import com.selroria.common.storage.StorageException;
import com.selroria.common.storage.registry.ServicePlant;
import com.selroria.core.contact.impl.ContactManager;
import com.selroria.core.cube.CubeService;
import com.selroria.core.cube.Disposition;
import com.selroria.core.cube.Location;
import com.selroria.core.cube.storage.DispositionStorage;
import com.selroria.core.cube.storage.LocationStorage;
import com.selroria.core.identity.EntityAddress;
import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.audio.VoiceMessage;
import com.selroria.core.messagebox.service.ISecureMessageModel;
import com.selroria.core.messagebox.service.impl.MessageService;
import com.selroria.core.messagebox.store.box.MessageBoxes;
import com.selroria.core.model.Contact;
import com.selroria.core.timedservice.manager.TimedServiceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Phone message request dispatcher.
 * 
 */
public class PhoneMessageHandler extends PhoneService {
    /**
     * Logger.
     */
    private static final Logger logger = 
            Logger.getLogger(PhoneMessageHandler.class);

    /**
     * The origin (for cube).
     */
    private LocationStorage locationStorage;
    
    /**
     * The medium (for cube).
     */
    private DispositionStorage dispositionStorage;
    
    /**
     * Cube service.
     */
    private CubeService cubeService;

    /**
     * Whether the storages and the cube service are loaded.
     */
    private boolean storageLoaded;

    /**
     * DHT service interface.
     * 
     * @param dht The dht interface.
     */
    public PhoneMessageHandler(DHTService dht) {
        // The DHT service goes to the PhoneService base, which supplies the sender address, owner
        // id and local address used by checkQueryAllowed.
        super(dht);
    }

    /**
     * Dispatch request to processors.
     * 
     * @param request The request to dispatch.
     * @return The request reply or UNKNOW.
     */
    protected PhoneMessage handleMessage(PhoneMessage request) {
        if (logger.isDebugEnabled()) {
            logger.debug("Received " + request);
        }
        
        PhoneMessage sent = null;
        try {
            // Tags 9, 2, 6, 5, 11 and 8 go to poll, query check, means query, ubiety update, fetch
            // and delivery in that order. Any other tag gets an error reply that names it through
            // PhoneTags.toName.
            if (request.getTag() == 9) {
                sent = pollMessages(request);
            } else if (request.getTag() == 2) {
                sent = checkQueryAllowed(request);
            } else if (request.getTag() == 6) {
                sent = queryMeans(request);
            } else if (request.getTag() == 5) {
                sent = updateUbiety(request);
            } else if (request.getTag() == 11) {
                sent = fetchMessage(request);
            } else if (request.getTag() == 8) {
                sent = deliverMessage(request);
            } else {
                sent = PhoneReplies.error("Function not supported."
                        + PhoneTags.toName(request.getTag()));
            }
        } catch (Exception ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("Error processing " + request, ex);
            }
            // The error reply carries the exception message, or the simple class name when the
            // message is null (for example a bare NullPointerException). The stack trace reaches
            // only the debug log.
            sent = PhoneReplies.error("Error: "
                    + (ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage()));
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("Return reply " + sent + " for " + request);
        }
        return sent;
    }

    /**
     * Respond a request with whether the peer's DHT address information is
     * allowed to query by the peer given.
     * 
     * @param request The request.
     * @return The address response to return.
     */
    private PhoneMessage checkQueryAllowed(PhoneMessage request) {
        // With no sender address the owner cannot be compared, so the request is refused with a
        // generic error.
        IDHTAddress peer = getSenderAddress(request);
        if (peer == null) {
            return PhoneReplies.error("Unknown error.");
        }
        // Only a sender with the same owner id as this node receives the local base address; every
        // other owner gets an error.
        if (getOwnerId().equals(
                peer.getOwnerId())) {
            PhoneBaseAddress address = new PhoneBaseAddress(
                    getLocalAddress());
            return PhoneReplies.baseAddress(address);
        } else {
            return PhoneReplies.error("Query prohibited.");
        }
    }
    
    /**
     * Deliver Message to the specified contact.
     * 
     * {receiver-contact:uint32}{secure message data}
     * 
     * @param request The request.
     * @return Empty acknowledge reply.
     */
    private PhoneMessage deliverMessage(PhoneMessage request) throws Exception {
        byte[] data = request.getData();
        // The payload needs the 4-byte contact id plus at least one byte of message data.
        // SecureMessage.fromBytes then applies its own checks to the remainder.
        if (data.length < 5) {
            throw new IllegalArgumentException("No message data attached.");
        }
        
        int contactId = ByteUtils.toInt(data, 0);
        // The message data is everything after the contact id, so a 30-byte payload yields 26
        // bytes for SecureMessage.fromBytes.
        byte[] msgdata = new byte[data.length - 4];
        System.arraycopy(data, 4, msgdata, 0, msgdata.length);
        
        SecureMessage message = SecureMessage.fromBytes(msgdata);
        
        deliverToContact(contactId, message);
        
        return PhoneReplies.ok();
    }
    
    private void deliverToContact(int contactId, SecureMessage message) throws Exception {
        // Each lookup failure below throws, which handleMessage turns into an error reply. Nothing
        // is sent unless the contact, its communication identity and a valid FromInformation all
        // exist.
        Contact contact = ContactManager.getById(contactId);
        if (contact == null) {
            throw new Exception("Contact (" + contactId + ") not found.");
        }
        String identity = ContactManager.getCommunicationIdentity(contact);
        if (identity == null) {
            throw new Exception("Contact \"" 
                    + contact.getPersonalIdentifier()
                    + "\" have no associated communication identity.");
        }
        
        FromInformation fromInfo = buildFromInformation(contact);
        if (!fromInfo.isValid()) {
            throw new Exception("Contact " + contact + " is not in my audience list.");
        }
        
        MessageService imsvc = MessageService.getInstance();
        // The contact's communication identity is the recipient, and the XML built from its
        // addresses is the second argument of the new OUTGOING message with the secure_message
        // schema.
        ISecureMessageModel msg = (ISecureMessageModel) imsvc.createMessage(
                "selroria-schema://secure_message", fromInfo.toXml(), 
                identity, IMessageModel.MessageDirection.OUTGOING);
        msg.setSubject(message.getSubject());
        msg.setText(message.getText());
        // A voice message is attached only when the decoded message has attachment bytes. A
        // decoded length of zero gives a null attachment, so the voice message stays unset.
        if (message.getAttachment() != null) {
            msg.setVoiceMessage(new VoiceMessage(message.getAttachment()));
        }
        imsvc.sendMessage(msg);
    }
    
    /**
     * Builds one ComIdentity from each of the contact's addresses, pairing the entity name with
     * getAddress(false). A contact with no addresses yields an empty FromInformation.
     */
    public FromInformation buildFromInformation(Contact contact) {
        FromInformation rv = new FromInformation();
        Collection<EntityAddress> addresses = ContactManager.getAddresses(contact);
        // The loop walks a copy, so it does not iterate the collection returned by ContactManager
        // directly.
        for (EntityAddress addr : new ArrayList<EntityAddress>(addresses)) {
            ComIdentity comid = new ComIdentity(
                    addr.getEntityName(), addr.getAddress(false));
            rv.add(comid);
        }
        return rv;
    }
    
    /**
     * Handle Ubiety update RPC.
     * 
     * {ubiety:8(4+4)}
     * 
     * @param request The request.
     * @return Empty acknowledge reply.
     */
    private PhoneMessage updateUbiety(PhoneMessage request) throws Exception {
        // Ubiety.fromBytes accepts exactly 8 bytes and throws IllegalArgumentException otherwise,
        // which becomes an error reply.
        Ubiety ubiety = Ubiety.fromBytes(request.getData());
        if (logger.isDebugEnabled()) {
            logger.debug("Received ubiety update: " + ubiety);
        }
        
        try {
            // A storage failure is logged in full and rethrown as a plain Exception, so the phone
            // sees only its message.
            ensureServices();
        } catch (StorageException ex) {
            logger.error("Fatal: Unable to load ubiety storage.", ex);
            throw new Exception("Unable to load ubiety storage: " + ex.getMessage());
        }
        
        // The payload's first int (Y) selects the Location and its second int (X) selects the
        // Disposition. Both are then set on the shared cube service.
        Location origin = locationStorage.getLocation(
                ubiety.getYCoordinate());
        Disposition medium = dispositionStorage.getDisposition(
                ubiety.getXCoordinate());
        cubeService.setLocation(origin);
        cubeService.setDisposition(medium);
        if (logger.isDebugEnabled()) {
            logger.debug("Change my ubiety to: " + origin + "," + medium);
        }
        
        return PhoneReplies.ok();
    }

    /**
     * Load cube services.
     */
    private void ensureServices() throws StorageException {
        // The flag is set only after all three lookups return, so a StorageException leaves it
        // false and the next ubiety or means request tries again.
        if (storageLoaded) {
            return;
        }
        
        locationStorage = (LocationStorage) ServicePlant.getStorage("LocationStorage");
        dispositionStorage = (DispositionStorage) ServicePlant.getStorage("DispositionStorage");
        
        cubeService = (CubeService) TimedServiceManager.getInstance().getService(CubeService.SERVICE_ID);
        
        storageLoaded = true;
    }
    
    /**
     * Poll messages of types specified to the callee.
     * 
     * {last-seen-message-id:uint32}
     * 
     * @param request The request.
     * @return Messages poll reply.
     */
    private PhoneMessage pollMessages(PhoneMessage request) {
        byte[] data = request.getData();
        // The payload must be exactly the 4-byte last-seen id; any other length, longer ones
        // included, is rejected.
        if (data.length != 4) {
            throw new IllegalArgumentException("No message data attached.");
        }
        
        String msgtype = MessageBoxes.INBOX;
        int lastSeen = ByteUtils.toInt(data, 0);
        assert lastSeen >= 0;
        if (logger.isDebugEnabled()) {
            logger.debug("Received a message poll (last seen: "
                    + lastSeen + ")");
        }
        
        MessageService imsvc = MessageService.getInstance();
        // The reply holds how many inbox messages follow the last-seen id.
        int messages = imsvc.countMessagesAfter(msgtype, lastSeen, -1L);
        
        return PhoneReplies.messageCount(messages);
    }
    
    /**
     * Fetch the first message with next seq bigger than the message ID given.
     * 
     * {0x0b}:
     * {last-message-id:uint32}
     * 
     * @param request The request.
     * @return Message fetch reply.
     */
    private PhoneMessage fetchMessage(PhoneMessage request) {
        byte[] data = request.getData();
        // Same 4-byte last-seen id as the poll. Each pass of the loop below asks for at most one
        // secure_message after the current id.
        if (data.length != 4) {
            throw new IllegalArgumentException("No message data attached.");
        }
        
        int lastSeen = ByteUtils.toInt(data, 0);
        if (logger.isDebugEnabled()) {
            logger.debug("Received a message fetch: " + request + " --- "
                    + lastSeen);
        }
        
        MessageService imsvc = MessageService.getInstance();
        while (true) {
            // Trace: with lastSeen 10, an inbox secure message 12 from an unknown sender and
            // message 15 from contact 3, the first pass sets lastSeen to 12 and the second pass
            // returns message 15 for contact 3.
            List msgs = imsvc.listMessagesAfter(MessageBoxes.INBOX, lastSeen, -1L, "selroria-schema://secure_message", 1);
            if (msgs == null || msgs.isEmpty()) {
                return PhoneReplies.noMessage();
            }
        
            ISecureMessageModel msg = (ISecureMessageModel) msgs.iterator().next();
            if (msg == null) {
                return PhoneReplies.noMessage();
            }
        
            int msgid = msg.getId();
            Contact contact = msg.resolveContact(new ContactResolver(this));
            if (contact != null) {
                // msgseq counts every inbox message after this one with no schema filter, unlike
                // the list call above, which returns only secure messages.
                int msgseq = imsvc.countMessagesAfter(MessageBoxes.INBOX, msgid, -1L);
                SecureMessage sendMessage = new SecureMessage(msg);
                // The reply pairs the contact id and message id with the serialized time, subject,
                // text and attachment from SecureMessage.toBytes.
                return PhoneReplies.secureMessage(
                        contact.getId(), msgid, msgseq,
                        sendMessage.toBytes());
            }
            // A message from no known contact is passed over, so the later ones stay fetchable.
            lastSeen = msgid;
        }
    }

    /**
     * Query a contact's means of communication.
     * 
     * {@code
     * <Query>
     * <6><contact-id:int32>
     * }
     * 
     * @param request The request.
     * @return The means list response.
     */
    private PhoneMessage queryMeans(PhoneMessage request) throws Exception {
        byte[] data = request.getData();
        if (data.length != 4) {
            throw new IllegalArgumentException("No message data attached.");
        }

        int cid = ByteUtils.toInt(data, 0);
        if (logger.isDebugEnabled()) {
            logger.debug("Received a cube query: " + request + " --- " + cid);
        }
        
        // The contact id must exist locally before any cube storage is touched.
        Contact contact = ContactManager.getById(cid);
        if (contact == null) {
            throw new Exception("Contact (" + cid
                    + ") not found. Your phone may be out of sync with the Base.");
        }

        try {
            ensureServices();
        } catch (StorageException ex) {
            logger.error("Fatal: Unable to load cube storage.", ex);
            throw new Exception("Unable to load cube storage: " + ex.getMessage());
        }
        
        Collection means = null;
        try {
            // Any failure in the cube lookup is logged with the contact's identifier and rethrown
            // with its cause attached.
            means = cubeService.getComMeans(contact);
        } catch (Exception ex) {
            logger.error("Error fetching contact " + contact.getPersonalIdentifier()
                    + "'s available means of communications.", ex);
            throw new Exception("Unable to fetch the means of communications: " + ex.getMessage(), ex);
        }
        // This guard is needed because CommMeansList asserts a non-empty collection and serialize
        // reads the first entry's server id.
        if (means != null && means.size() > 0) {
            CommMeansList comList = new CommMeansList(means);
            // serialize sorts by priority and writes only means with priority above zero. If every
            // priority is zero or less, the reply is just the server id and a count of 0.
            return PhoneReplies.meansList(
                    CommMeansList.serialize(comList));
        } else {
            // A null or empty means collection counts as unreachable and gets an error reply, not
            // an empty list.
            return PhoneReplies.error("Contact \"" 
                    + contact.getPersonalIdentifier()
                    + "\" unreachable.");
        }
    }

}
