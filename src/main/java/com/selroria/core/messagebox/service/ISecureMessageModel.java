package com.selroria.core.messagebox.service;

import com.selroria.core.messagebox.IMessageModel;
import com.selroria.core.messagebox.audio.VoiceMessage;

/**
 * A secure message: subject, text and an optional voice message.
 */
public interface ISecureMessageModel extends IMessageModel {
    String getSubject();

    void setSubject(String subject);

    String getText();

    void setText(String text);

    VoiceMessage getVoiceMessage();

    /**
     * SecureMessageModel stores the bytes as Base64, and a null voice throws there.
     */
    void setVoiceMessage(VoiceMessage voice);
}
