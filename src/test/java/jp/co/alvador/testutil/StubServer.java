package jp.co.alvador.testutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * The replacement server of stubs/server on 127.0.0.1:6010, the server_host setting. It is
 * started (java stubs/server/Server.java 6010) when nothing listens there yet, and the process
 * started is stopped when the tests end. control() calls its /control endpoints, request() its API.
 */
public final class StubServer {
    public static final int PORT = 6010;
    private static Process process;
    private static boolean reset;

    private StubServer() {
    }

    public static synchronized void ensureRunning() throws IOException, InterruptedException {
        if (!listening()) {
            start();
        }
        // Each test class runs in its own JVM and starts, as the app does, from the server's first
        // state, whatever the classes run before left there.
        if (!reset) {
            control("POST", "/control/reset", null);
            reset = true;
        }
    }

    private static void start() throws IOException, InterruptedException {
        File dir = new File(System.getProperty("trimtab.stub.server", "stubs/server"));
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        process = new ProcessBuilder(java, new File(dir, "Server.java").getPath(), String.valueOf(PORT))
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(System.getProperty("java.io.tmpdir"), "stub-server.log")))
                .start();
        // Gone before this JVM ends, so the next test class does not find it still listening.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            process.destroy();
            try {
                process.waitFor(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }));
        for (int i = 0; i < 300 && !listening(); i++) {
            if (!process.isAlive()) {
                throw new IOException("the stub server exited with " + process.exitValue());
            }
            Thread.sleep(100);
        }
        if (!listening()) {
            throw new IOException("the stub server did not start");
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Calls a control endpoint, e.g. control("POST", "/control/reset", null); returns the body.
     */
    public static String control(String method, String path, String json) throws IOException {
        return request(method, path, json, null);
    }

    /**
     * Calls the API as a client of the given consumer key would (the server checks that a
     * signature is there, not the signature itself).
     */
    public static String request(String method, String path, String json, String consumerKey) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
        connection.setRequestMethod(method);
        if (consumerKey != null) {
            connection.setRequestProperty("Authorization",
                    "OAuth oauth_consumer_key=\"" + consumerKey + "\", oauth_signature=\"test\"");
        }
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(body);
            }
            if (status >= 400) {
                throw new IOException(method + " " + path + ": " + status + " " + body);
            }
            return body.toString(StandardCharsets.UTF_8);
        }
    }
}
