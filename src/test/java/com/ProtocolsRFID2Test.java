/*
 * Drives a ProtocolsRFID2 thread through the frames-mode stub. Frames starting with @ are reported
 * valid with a tilde added, and a second identical frame typed right away produces no report.
 */
package com;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProtocolsRFID2Test {

    static ReaderStub reader;

    @BeforeClass
    public static void start() throws Exception {
        reader = new ReaderStub("frames", "rfid2");
        ProtocolsRFID2 rfid2 = new ProtocolsRFID2(reader.port, reader);
        rfid2.setDaemon(true);
        rfid2.start();
    }

    @Test
    public void validFramesStartWithArrobaAndRepeatsWithinTwoSecondsAreIgnored() throws Exception {
        reader.type("@5A01");
        assertEquals("true @5A01~", reader.next());
        // Identical frame: if it were reported, the next() below would return it instead of the Z1
        // result.
        reader.type("@5A01");
        // Gives the repeat time to be read before Z1 follows it.
        Thread.sleep(300);
        reader.type("Z1");
        assertEquals("false Z1~", reader.next());
    }

    @Test
    public void readsAgainOnceTheReaderIsPluggedBackIn() throws Exception {
        // The stub is restarted, and reporting resumes on the same path.
        reader.replug();
        reader.type("@7C03");
        assertEquals("true @7C03~", reader.next());
    }
}
