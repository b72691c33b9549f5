package com;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProtocolsIbuttonTest {

    static ReaderStub reader;

    @BeforeClass
    public static void start() throws Exception {
        reader = new ReaderStub("frames", "ibutton");
        ProtocolsIbutton ibutton = new ProtocolsIbutton(reader.port, reader);
        // As a daemon, the reader thread cannot keep the JVM alive after the tests end.
        ibutton.setDaemon(true);
        ibutton.start();
    }

    @Test
    public void framesStartingWithIAreValid() throws Exception {
        reader.type("I0001");
        assertEquals("true I0001~", reader.next());
        reader.type("X9");
        assertEquals("false X9~", reader.next());
    }

    @Test
    public void readsAgainOnceTheReaderIsPluggedBackIn() throws Exception {
        // Restarts the stub on the same path, so the read that follows passes only if the thread
        // picks the port up again.
        reader.replug();
        reader.type("I0002");
        assertEquals("true I0002~", reader.next());
    }
}
