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

    public static synchronized void start() throws Exception {
        if (System.getProperty("elrorix.api.host") != null) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/content-api/ContentApi.java", "0")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        Matcher port = Pattern.compile(":(\\d+)/").matcher(out.readLine());
        if (!port.find()) {
            throw new IllegalStateException("content API stand-in did not start");
        }
        System.setProperty("elrorix.api.host", "127.0.0.1:" + port.group(1));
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
