/*
 * Presents one message file's properties as a secure message. Getters read keys with defaults, and
 * setters write into the same Properties that MessageService stores, so changes reach a file only
 * when the message is sent. The voice is kept as Base64 text, and the sender's contact is found
 * from the address attributes of the from value.
 */
package com.selroria.core.messagebox.service.impl;

import com.selroria.core.messagebox.ContactLookup;
import com.selroria.core.messagebox.audio.VoiceMessage;
import com.selroria.core.messagebox.service.ISecureMessageModel;
import com.selroria.core.model.Contact;

import java.util.Base64;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A secure message held as the keys of its message file.
 */
public class SecureMessageModel implements ISecureMessageModel {
    /**
     * Captures each address attribute value, as found in the from XML that FromInformation writes.
     */
    private static final Pattern ADDRESS = Pattern.compile("address=\"([^\"]*)\"");

    /**
     * Package-private and mutable so MessageService can assign the id when sending.
     */
    int id;
    final Properties props;

    SecureMessageModel(int id, Properties props) {
        this.id = id;
        this.props = props;
    }

    public int getId() {
        return id;
    }

    public long getTime() {
        // A missing time counts as 0, so such a message never passes a since of 0 or more; a
        // non-numeric time throws NumberFormatException.
        return Long.parseLong(props.getProperty("time", "0"));
    }

    public String getSubject() {
        return props.getProperty("subject", "");
    }

    public void setSubject(String subject) {
        props.setProperty("subject", subject);
    }

    public String getText() {
        return props.getProperty("text", "");
    }

    public void setText(String text) {
        props.setProperty("text", text);
    }

    public VoiceMessage getVoiceMessage() {
        String voice = props.getProperty("voice");
        // The voice bytes are stored as Base64, so {1,2} is held as AQI=.
        return voice == null ? null : new VoiceMessage(Base64.getDecoder().decode(voice));
    }

    public void setVoiceMessage(VoiceMessage voice) {
        props.setProperty("voice", Base64.getEncoder().encodeToString(voice.getData()));
    }

    public Contact resolveContact(ContactLookup lookup) {
        Matcher m = ADDRESS.matcher(props.getProperty("from", ""));
        // Addresses are tried in the order they appear; the first address with any contact wins,
        // and its first contact is returned.
        while (m.find()) {
            Contact[] found = lookup.findContacts(m.group(1));
            if (found.length > 0) {
                return found[0];
            }
        }
        return null;
    }
}
