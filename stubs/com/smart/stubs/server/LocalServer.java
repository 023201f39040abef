package com.smart.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in: the one local server that replaces the backends the app talks to (statistics upload,
 * ad configs and API ads, version check and package download). It reads its data from a folder
 * (stubs/data by default) and listens on localhost only.
 *
 * Run: mvn -q compile && mvn -q exec:java -Dexec.classpathScope=compile -Dexec.mainClass=com.smart.stubs.server.LocalServer -Dexec.args="8360 stubs/data"
 * Tests start it in-process on a free port with {@link #start(int, File)}.
 */
public class LocalServer {
    private final HttpServer server;
    public final StatisticsHandler statistics = new StatisticsHandler();
    public final UpgradeHandler upgrade;

    private LocalServer(int port, File dataDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/statistics/log", statistics);
        server.createContext("/upgrade", upgrade = new UpgradeHandler(dataDir));
        AdHandler ads = new AdHandler(dataDir);
        server.createContext("/ads/config", ads);
        server.createContext("/ads/api", ads);
    }

    public static LocalServer start(int port, File dataDir) throws IOException {
        LocalServer s = new LocalServer(port, dataDir);
        s.server.start();
        return s;
    }

    /** http://localhost:PORT, with no slash at the end. */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            } catch (Exception e) {
                // the SDK does not encode its values: keep them raw
                params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return params;
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8360;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        LocalServer s = start(port, data);
        System.out.println("local server on " + s.baseUrl() + ", data from " + data.getAbsolutePath());
    }
}
