package com;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Runs stubs/reader.py on a link under target/ and keeps what a reader hands to its RFIDConect. */
class ReaderStub implements RFIDConect {

    final String mode;
    final String port;
    /**
     * Unbounded, so add in setData never blocks or throws for capacity.
     */
    final BlockingQueue<String> reads = new LinkedBlockingQueue<>();
    Process process;
    Writer in;

    ReaderStub(String mode, String name) throws Exception {
        this.mode = mode;
        port = new File("target", name).getAbsolutePath();
        replug();
    }

    /** Ends the running stand-in, as when the reader is unplugged, and starts one again on the same link. */
    void replug() throws Exception {
        if (process != null) {
            process.destroy();
            // Waits for the old process to exit so two stubs never run on one link.
            process.waitFor();
        }
        process = new ProcessBuilder("python3", "stubs/reader.py", mode, port).redirectErrorStream(true).start();
        // Blocks until the script prints its first line, stderr included, so typing never starts
        // before the script is running.
        new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        in = new OutputStreamWriter(process.getOutputStream());
    }

    void type(String line) throws IOException {
        in.write(line + "\n");
        in.flush();
    }

    String next() throws InterruptedException {
        // Returns null after 10 s, so a missing read fails the assertion instead of hanging.
        return reads.poll(10, TimeUnit.SECONDS);
    }

    @Override
    public void setData(boolean valide, String text) {
        // Text format "valide text" is what the tests compare against.
        reads.add(valide + " " + text);
    }

    @Override
    public void setData(boolean valide, String text, int cara) {
        reads.add(valide + " " + text + " " + cara);
    }
}
