/*
 * Starts the stand-in server in the current folder and reads lines from standard input; each line runs on
 * the main thread between ticks (20 a second). The end of the input stops the server.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = StandInServer.start(new File("."), false);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (java.io.IOException ignored) {
                // the end of the input stops the server below
            }
            lines.add("stop");
        }, "console reader");
        reader.setDaemon(true);
        reader.start();
        while (server.running()) {
            long next = System.nanoTime() + 50_000_000L;
            server.tick();
            for (String line = lines.poll(); line != null && server.running(); line = lines.poll()) server.run(line);
            String line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line != null && server.running()) server.run(line);
        }
        System.exit(0);
    }
}
