package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivavan.blacklist.service.GenericPdu;
import com.mivavan.blacklist.service.PduParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** PduParser on the M-Notification.ind a phone gets in a WAP push for application/vnd.wap.mms-message. */
public class PduParserTest {

    /** Octets (Integer), ISO-8859-1 text (String) and nested parts (byte[]), in order. */
    private static byte[] pdu(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            byte[] b = p instanceof Integer ? new byte[]{(byte) (int) (Integer) p}
                    : p instanceof String ? ((String) p).getBytes(StandardCharsets.ISO_8859_1) : (byte[]) p;
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    /** Type, transaction id, version 1.2, the From header, subject (UTF-8), class, size, expiry, location. */
    private static byte[] notification(Object... from) {
        return pdu(0x8C, 0x82, 0x98, "T12345\0", 0x8D, 0x92, pdu(from),
                0x96, 0x04, 0xEA, "Hi\0", 0x8A, 0x80, 0x8E, 0x02, 0x10, 0x00,
                0x88, 0x05, 0x81, 0x03, 0x01, 0x51, 0x80, 0x83, "http://mms.example/get?id=1\0");
    }

    @Test
    public void readsTypeAndSenderOfNotification() {
        GenericPdu p = new PduParser(notification(0x89, 21, 0x80, "+15551234/TYPE=PLMN\0")).parse();
        assertEquals(0x82, p.getMessageType());
        assertEquals("+15551234", p.getFrom().getString());

        // Sender with a charset (ISO-8859-1) inside a Length-quote value length.
        p = new PduParser(notification(0x89, 0x1F, 12, 0x80, 10, 0x84, "Caf\u00e9 Bar\0")).parse();
        assertEquals("Caf\u00e9 Bar", p.getFrom().getString());

        // Insert-address token: the relay fills in the sender, so there is none.
        p = new PduParser(notification(0x89, 0x01, 0x81)).parse();
        assertEquals(0x82, p.getMessageType());
        assertNull(p.getFrom());

        // An application header (text name and value) before From is skipped.
        p = new PduParser(pdu(0x8C, 0x82, "X-Carrier\0abc\0", 0x89, 7, 0x80, "+4912\0")).parse();
        assertEquals("+4912", p.getFrom().getString());

        // Parsing stops at Content-Type: body octets after it are not headers.
        p = new PduParser(pdu(0x8C, 0x84, 0x84, 0xA3, 0x89, 7, 0x80, "+4912\0")).parse();
        assertEquals(0x84, p.getMessageType());
        assertNull(p.getFrom());
    }

    @Test
    public void rejectsMissingOrBrokenData() {
        byte[] full = notification(0x89, 21, 0x80, "+15551234/TYPE=PLMN\0");
        byte[] cut = new byte[8];
        System.arraycopy(full, 0, cut, 0, cut.length);
        assertNull(new PduParser(null).parse());
        assertNull(new PduParser(cut).parse());
        assertNull(new PduParser(pdu(0x8C, 0x82, 0x89, 40, 0x80, "+1\0")).parse());
        assertNull(new PduParser(pdu(0x98, "T1\0", 0x89, 4, 0x80, "+1\0")).parse());
    }
}
