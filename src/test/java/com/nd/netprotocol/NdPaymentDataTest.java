package com.nd.netprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/** The payment records of a reply, as the payments page gets them. */
@RunWith(RobolectricTestRunner.class)
public class NdPaymentDataTest {

    @Test
    public void twoPaymentsForOneBookAreEqualAndFoundInAHashSet() throws IOException {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(NdSignDataTest.record('P', "10000", "2", "20", "1", "1"));
        reply.write(NdSignDataTest.record('D', "B1", "Book", "Chapter 1", "2", "2024-01-01 10:00", "", "0"));
        reply.write(NdSignDataTest.record('D', "B1", "Book", "Chapter 2", "3", "2024-01-02 11:00", "", "0"));
        NdPaymentData data = new NdPaymentData(reply.toByteArray());
        Object first = data.entryList.get(0);
        Object second = data.entryList.get(1);
        Set<Object> seen = new HashSet<>();
        seen.add(first);

        assertEquals(first, second);
        assertTrue(seen.contains(second));
    }
}
