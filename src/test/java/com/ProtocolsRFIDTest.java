/*
 * Runs ProtocolsRFID against the pn532-mode stub. Plain card IDs and L-prefixed ones both arrive
 * as valid, with the L dropped. Two misreads in a row must be followed by printed reconnect text
 * before a later card is read again.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProtocolsRFIDTest {

    static ReaderStub reader;

    @BeforeClass
    public static void start() throws Exception {
        reader = new ReaderStub("pn532", "pn532");
        // This 2 comes back as the third field of every report.
        ProtocolsRFID rfid = new ProtocolsRFID(reader.port, reader, 2);
        rfid.setDaemon(true);
        rfid.start();
    }

    @Test
    public void shortAndLongCardsReachConect() throws Exception {
        reader.type("04A1B2C3");
        assertEquals("true 04A1B2C3 2", reader.next());
        reader.type("L11223344");
        assertEquals("true 11223344 2", reader.next());
    }

    @Test
    public void misreadTwiceWakesTheReaderAgain() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Captures stdout so the reader's messages can be searched, and autoflush makes each line
        // visible at once.
        System.setOut(new PrintStream(out, true));
        try {
            reader.type("0000FF00");
            assertEquals("false 0000FF00 2", reader.next());
            reader.type("0000FF00");
            assertEquals("false 0000FF00 2", reader.next());
            // Polls at most 50 times, 100 ms apart, which is about five seconds, and stops once
            // the reconnect text appears.
            for (int i = 0; i < 50 && !reconnected(out.toString()); i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(stdout);
        }
        // The captured output is the failure message, so a failure shows what was printed.
        assertTrue(out.toString(), reconnected(out.toString()));
        reader.type("5E6F7081");
        assertEquals("true 5E6F7081 2", reader.next());
    }

    /**
     * True only if "RFID Conectado" appears after the first "lecturas actuales". For "RFID
     * Conectado, lecturas actuales, RFID Conectado" the second occurrence matches, while an
     * earlier one alone fails.
     */
    static boolean reconnected(String printed) {
        int limite = printed.indexOf("lecturas actuales");
        return limite >= 0 && printed.indexOf("RFID Conectado", limite) > limite;
    }
}
