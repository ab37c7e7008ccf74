package com.mivavan.blacklist.service;

import java.nio.charset.Charset;

/**
 * Headers of an MMS PDU that the push receiver reads: the message type and the sender.
 */
public class GenericPdu {

    private final int messageType;
    private final EncodedStringValue from;

    GenericPdu(int messageType, EncodedStringValue from) {
        this.messageType = messageType;
        this.from = from;
    }

    /**
     * The X-Mms-Message-Type value, e.g. 0x82 (130) for an M-Notification.ind.
     */
    public int getMessageType() {
        return messageType;
    }

    /**
     * The sender, or null when the PDU has none or asks the relay to insert it.
     */
    public EncodedStringValue getFrom() {
        return from;
    }

    /**
     * A text header value with its character set (IANA MIBenum).
     */
    public static class EncodedStringValue {

        private final int charset;
        private final byte[] text;

        EncodedStringValue(int charset, byte[] text) {
            this.charset = charset;
            this.text = text;
        }

        public String getString() {
            // 4 is ISO-8859-1; everything else is read as UTF-8, which covers US-ASCII.
            return new String(text, Charset.forName(charset == 4 ? "ISO-8859-1" : "UTF-8"));
        }
    }
}
