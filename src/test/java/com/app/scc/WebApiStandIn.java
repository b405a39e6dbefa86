package com.app.scc;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the Web API stand-in (stubs/webapi/server.py) once per test run, on a free loopback port
 * with a fresh copy of its data, and points the app's settings (scc.base.url, scc.link.url) at it.
 * Call start() before the app's classes load.
 */
public final class WebApiStandIn {
    private WebApiStandIn() {
    }

    /**
     * Being synchronized stops two callers from both finding no URL and each starting a server.
     */
    public static synchronized String start() {
        String base = System.getProperty("scc.base.url");
        // Only a loopback URL counts as already started; any other value of scc.base.url is
        // replaced.
        if (base != null && base.contains("127.0.0.1")) {
            return base;
        }
        try {
            // The data is copied, so the server's writes go to a temp file deleted at JVM exit.
            File data = File.createTempFile("scc-webapi", ".json");
            data.deleteOnExit();
            Files.copy(new File("stubs/webapi/data.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Port 0 lets the server pick a free port, which is then learned from its output.
            // Merging stderr lets the port line come from either stream.
            final Process process = new ProcessBuilder("python3", "stubs/webapi/server.py", "0", data.getPath())
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            Pattern port = Pattern.compile("127\\.0\\.0\\.1:(\\d+)");
            for (String line; (line = out.readLine()) != null; ) {
                Matcher m = port.matcher(line);
                if (m.find()) {
                    String root = "http://127.0.0.1:" + m.group(1) + "/";
                    System.setProperty("scc.base.url", root + "SCC.WebAPI/");
                    System.setProperty("scc.link.url", root + "SCC.UAT/");
                    System.setProperty("scc.standin.data", data.getPath());
                    // After the port line, a daemon thread reads and discards the rest of the
                    // output, so the server never blocks on a full pipe and the thread does not
                    // keep the JVM running.
                    Thread drain = new Thread(() -> {
                        try {
                            while (out.readLine() != null) {
                            }
                        } catch (Exception ignored) {
                        }
                    });
                    drain.setDaemon(true);
                    drain.start();
                    return System.getProperty("scc.base.url");
                }
            }
            // The output ended without a port line, so the process exited or closed its output.
            throw new IllegalStateException("the Web API stand-in did not start");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
