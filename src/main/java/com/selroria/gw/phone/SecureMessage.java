/*
 * Carries one secure message between the phone protocol and the message store: time, subject, text
 * and optional attachment bytes. fetchMessage builds it from a stored ISecureMessageModel and
 * sends it with toBytes. deliverMessage decodes it with fromBytes and copies it into an outgoing
 * model. The wire layout is an 8-byte time, subject and text each as a 2-byte length plus modified
 * UTF-8, a 4-byte attachment length, then the attachment bytes. serialize and fromBytes must keep
 * this order.
 */
package com.selroria.gw.phone;

import com.selroria.core.messagebox.service.ISecureMessageModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Secured message data structure transfered between phone and Base.
 * 
 */
public class SecureMessage {
    /**
     * Message time.
     */
    private long time = 0;

    /**
     * Subject text.
     */
    private String subject;
    
    /**
     * Text content of the message.
     */
    private String text;
    
    /**
     * Attachment (i.e. voice or image, etc.) in processed format.
     */
    private byte[] attachment;
    
    /**
     * Initialize a secured message.
     * 
     * @param time
     * @param subject
     * @param text
     */
    public SecureMessage(long time, String subject, String text) {
        this(time, subject, text, null);
    }

    /**
     * Initialize a secured message.
     * 
     * @param time
     * @param subject
     * @param text
     * @param attachment
     */
    public SecureMessage(long time, String subject, String text,
            byte[] attachment) {
        this.time = time;
        this.subject = subject;
        this.text = text;
        this.attachment = attachment;
    }

    /**
     * The stored voice message's data becomes the attachment. With no voice message the attachment
     * is null and serializes as length 0.
     */
    public SecureMessage(ISecureMessageModel msg) {
        this(msg.getTime(), msg.getSubject(), msg.getText(), 
                msg.getVoiceMessage() == null ? null : msg.getVoiceMessage().getData());
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
    
    /**
     * @return the attachment
     */
    public byte[] getAttachment() {
        return attachment;
    }

    /**
     * @param attachment the attachment to set
     */
    public void setAttachment(byte[] attachment) {
        this.attachment = attachment;
    }

    /**
     * Dump to a byte follow
     * 
     * @return The bytes.
     */
    public byte[] toBytes() {
        return serialize(this);
    }

    private static byte[] serialize(SecureMessage msg) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(baos);
            
            dos.writeLong(msg.getTime());
            dos.writeUTF(msg.getSubject());
            dos.writeUTF(msg.getText());
            
            // Null and empty attachments both write length 0 with no bytes, and both decode back
            // to null. Example: subject "Hi", empty text and a 3-byte attachment take 8+4+2+4+3 =
            // 21 bytes.
            int atlen = msg.getAttachment() == null ? 0 : msg.getAttachment().length;
            dos.writeInt(atlen);
            if (atlen > 0) {
                dos.write(msg.getAttachment(), 0, atlen);
            }
            
            dos.flush();
            return baos.toByteArray();
        } catch (IOException ex) {
            return new byte[0];
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ex) {
                    // Suppressed
                }
            }
        }
    }

    public static SecureMessage fromBytes(byte[] data) {
        // Eight bytes cover only the time. A payload cut short later makes readUTF or readInt hit
        // end of data, which the catch below reports.
        if (data == null || data.length < 8) {
            throw new IllegalArgumentException("Invalid Secure message data format.");
        }
        
        ByteArrayInputStream ba = new ByteArrayInputStream(data);
        
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(ba);
            
            long time = dis.readLong();
            String subj = dis.readUTF();
            String txt = dis.readUTF();
            int atlen = dis.readInt();
            // The declared length is checked against the unread bytes before the array is
            // allocated. A negative length passes this check but skips the copy, so the attachment
            // stays null.
            if (atlen > dis.available()) {
                throw new IOException("Attachment length exceeds message data.");
            }
            byte[] atdata = null;
            if (atlen > 0) {
                atdata = new byte[atlen];
                dis.read(atdata);
            }
            
            return new SecureMessage(time, subj, txt, atdata);
        } catch (IOException ex) {
            // Decoding failures leave as IllegalArgumentException, which deliverMessage lets
            // propagate into handleMessage's error reply.
            throw new IllegalArgumentException("Secure message decoding error: "
                    + ex.getMessage());
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ex) {
                    // Suppressed
                }
            }
            if (ba != null) {
                try {
                    ba.close();
                } catch (IOException ex) {
                    // Suppressed
                }
            }
        }
    }
}
