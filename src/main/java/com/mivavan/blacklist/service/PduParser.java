package com.mivavan.blacklist.service;

/**
 * Reads the headers of an MMS PDU as carried in a WAP push (OMA MMS encapsulation): the message
 * type and From. Other headers are skipped by their well-known encodings. Parsing stops at
 * Content-Type, after which the body follows.
 */
public class PduParser {

    private static final int MESSAGE_TYPE = 0x8C;
    private static final int FROM = 0x89;
    private static final int CONTENT_TYPE = 0x84;
    private static final int ADDRESS_PRESENT_TOKEN = 0x80;
    private static final int LENGTH_QUOTE = 31;
    private static final int QUOTE = 127;

    private final byte[] data;
    private int pos;

    public PduParser(byte[] pduData) {
        this.data = pduData;
    }

    /**
     * Returns null when there is no data, the headers are malformed or no message type was
     * found.
     */
    public GenericPdu parse() {
        if (data == null) {
            return null;
        }
        pos = 0;
        int messageType = -1;
        GenericPdu.EncodedStringValue from = null;
        try {
            while (pos < data.length) {
                int field = next();
                if (field == MESSAGE_TYPE) {
                    messageType = next();
                } else if (field == FROM) {
                    int end = readValueLength() + pos;
                    if (next() == ADDRESS_PRESENT_TOKEN) {
                        from = readAddress();
                    }
                    pos = end;
                } else if (field == CONTENT_TYPE) {
                    break;
                } else {
                    if (field < 0x80) {
                        // Application header: the name is a text string, so skip the rest of it.
                        pos--;
                        readText();
                    }
                    skipValue();
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        if (messageType < 0 || pos > data.length) {
            return null;
        }
        return new GenericPdu(messageType, from);
    }

    private int next() {
        return data[pos++] & 0xFF;
    }

    /** Uintvar: 7 bits per octet, the high bit marks that more follow. */
    private int readUintvar() {
        int value = 0;
        int b;
        do {
            b = next();
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }

    /** Value-length: a short length (0-30) or Length-quote followed by a uintvar. */
    private int readValueLength() {
        int b = next();
        if (b < LENGTH_QUOTE) {
            return b;
        }
        if (b == LENGTH_QUOTE) {
            return readUintvar();
        }
        throw new ArrayIndexOutOfBoundsException("not a value length");
    }

    /** Text-string up to its end-of-string octet, without a leading quote. */
    private byte[] readText() {
        if ((data[pos] & 0xFF) == QUOTE) {
            pos++;
        }
        int start = pos;
        while (data[pos] != 0) {
            pos++;
        }
        byte[] text = new byte[pos - start];
        System.arraycopy(data, start, text, 0, text.length);
        pos++;
        return text;
    }

    /**
     * Encoded-string-value: a Text-string, or a Value-length, a charset (short or long integer)
     * and a Text-string. An address ends with its type ("/TYPE=PLMN"), which is dropped.
     */
    private GenericPdu.EncodedStringValue readAddress() {
        int charset = 106;
        int end = -1;
        if ((data[pos] & 0xFF) <= LENGTH_QUOTE) {
            end = readValueLength() + pos;
            int b = next();
            if (b >= 0x80) {
                charset = b & 0x7F;
            } else {
                charset = 0;
                for (int i = 0; i < b; i++) {
                    charset = (charset << 8) | next();
                }
            }
        }
        byte[] text = readText();
        if (end >= 0) {
            pos = end;
        }
        int length = text.length;
        for (int i = 0; i < text.length; i++) {
            if (text[i] == '/') {
                length = i;
                break;
            }
        }
        byte[] address = new byte[length];
        System.arraycopy(text, 0, address, 0, length);
        return new GenericPdu.EncodedStringValue(charset, address);
    }

    /**
     * Skips a header value: a Short-integer (one octet of 128-255), a Text-string (first octet
     * 32-127) or a value with its length (Short-length 0-30 or Length-quote and uintvar), which
     * covers Long-integer and the other composite forms.
     */
    private void skipValue() {
        int b = data[pos] & 0xFF;
        if (b >= 0x80) {
            pos++;
        } else if (b > LENGTH_QUOTE) {
            readText();
        } else {
            int length = readValueLength();
            pos += length;
        }
    }
}
