package com.nd.netprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The protocol parser's stand-in fills a data class through its setters, and refuses bytes it cannot read. */
@RunWith(RobolectricTestRunner.class)
public class NdSignDataTest {

    static byte[] record(char kind, String... fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(kind);
        out.writeShort(fields.length);
        for (String field : fields) {
            byte[] utf8 = field.getBytes(StandardCharsets.UTF_8);
            out.writeInt(utf8.length);
            out.write(utf8);
        }
        return bytes.toByteArray();
    }

    @Test
    public void masterRecordFillsTheSignReply() throws IOException {
        NdSignData data = new NdSignData(record('M', "10000", "签到成功"));

        assertEquals(10000, data.getResultState());
        assertEquals("签到成功", data.getToastText());
    }

    @Test
    public void cutShortOrUnknownRecordsFillNothing() throws IOException {
        byte[] whole = record('M', "10000", "signed in");
        byte[] cut = java.util.Arrays.copyOf(whole, whole.length - 3);

        NdSignData truncated = new NdSignData(cut);
        NdSignData noSetter = new NdSignData(record('P', "10000", "1", "1", "1", "1"));

        assertEquals(0, truncated.getResultState());
        assertNull(truncated.getToastText());
        assertEquals(0, noSetter.getResultState());
    }
}
