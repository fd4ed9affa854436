/*
 * Runs stubs.BusServer in a child JVM started from this JVM's java binary and class path, passes
 * the stubs.tls.keystore property as its argument, and keeps the one Process in a static field
 * guarded by the class lock. start returns once the child prints a line containing "bus servers
 * ready" and throws after 30 seconds without one; stop kills the child and waits for it, so a
 * later start launches a fresh one.
 */
package com.dalviria;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts stubs.BusServer as its own process, once per JVM, and stops it when the JVM ends. */
public final class StubServers {
    private static Process sProcess;

    private StubServers() {}

    /** Stops the servers, so that the app finds them unreachable. */
    public static synchronized void stop() throws InterruptedException {
        if (sProcess == null) return;
        sProcess.destroy();
        sProcess.waitFor();
        sProcess = null;
    }

    public static synchronized void start() throws Exception {
        if (sProcess != null) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "stubs.BusServer", System.getProperty("stubs.tls.keystore"));
        pb.redirectErrorStream(true);
        sProcess = pb.start();
        Process p = sProcess;
        // The hook captures the local process, so it still kills this child after stop clears the
        // field.
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        CountDownLatch ready = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = r.readLine()) != null) {
                    // Every other line is echoed with a prefix, and the thread keeps reading until
                    // the stream ends, so the child's output is drained.
                    if (line.contains("bus servers ready")) ready.countDown();
                    else System.out.println("[bus-server] " + line);
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        if (!ready.await(30, TimeUnit.SECONDS)) throw new IllegalStateException("bus servers did not start");
    }
}
