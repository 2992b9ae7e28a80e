package net.elrorix.android;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the content API stand-in (stubs/content-api) on a free port, once per JVM, and points the
 * app's API hosts at it through the elrorix.api.host setting. A host already set is used as it is.
 */
public final class ContentApiServer {
    private static Process process;
    private static String host;

    public static synchronized void start() throws Exception {
        // Robolectric restores the system properties after each test: the host is set again
        if (host == null) {
            host = System.getProperty("elrorix.api.host");
        }
        if (host != null) {
            System.setProperty("elrorix.api.host", host);
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // the stand-in ends when this JVM does and its standard input closes
        process = new ProcessBuilder(java, "-Dcontent.api.exit.with.stdin=true", "stubs/content-api/ContentApi.java", "0")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        Matcher port = Pattern.compile(":(\\d+)/").matcher(out.readLine());
        if (!port.find()) {
            throw new IllegalStateException("content API stand-in did not start");
        }
        host = "127.0.0.1:" + port.group(1);
        System.setProperty("elrorix.api.host", host);
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // the server's log is not needed
                }
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    private ContentApiServer() {
    }
}
