package com.smart.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the version server of the upgrade SDK (com.evbeto.appupgrade).
 *
 * GET /upgrade/check?p=PACKAGE&vc=CODE&... (the query of HttpUtils.openCheckVersionStream) looks in
 * DATA/upgrade/PACKAGE/ for full packages named VERSIONCODE_VERSIONNAME.apk, each with an optional
 * VERSIONCODE_VERSIONNAME.json {"rn": release note, "um": 1 for a forced update}. It answers
 * {"status":1000} when the asking code is the newest, else {"status":1001,"data":{vc, vn, rn, um,
 * "full":{fu, fm, fs, fid}}} for the newest package, its MD5 and size computed from the file.
 * Patches (1002) are not served: the SDK has no patch library and asks with pt=0.
 *
 * GET /upgrade/files/PACKAGE/FILE serves a package, honouring "Range: bytes=N-" or "bytes=N-M"
 * (206), since the SDK resumes from the local length.
 */
public class UpgradeHandler implements HttpHandler {
    private static final Pattern PACKAGE_NAME = Pattern.compile("(\\d+)_(.+)\\.apk");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File dir;
    private final List<Map<String, String>> checks = new ArrayList<>();
    private final List<String> ranges = new ArrayList<>();

    UpgradeHandler(File dataDir) {
        dir = new File(dataDir, "upgrade");
    }

    /** The query of every check request, in order. */
    public synchronized List<Map<String, String>> getChecks() {
        return new ArrayList<>(checks);
    }

    /** The Range header of every download request ("" when none), in order. */
    public synchronized List<String> getRanges() {
        return new ArrayList<>(ranges);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/upgrade/check")) {
            check(exchange);
        } else if (path.startsWith("/upgrade/files/")) {
            download(exchange, path.substring("/upgrade/files/".length()));
        } else {
            LocalServer.send(exchange, 404, "text/plain", "");
        }
    }

    private void check(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServer.query(exchange);
        synchronized (this) {
            checks.add(query);
        }
        String pkg = query.containsKey("p") ? query.get("p") : "";
        int asking;
        try {
            asking = Integer.parseInt(query.get("vc"));
        } catch (Exception e) {
            asking = 0;
        }
        File newest = null;
        int newestCode = -1;
        File[] files = pkg.contains("/") ? null : new File(dir, pkg).listFiles();
        for (File f : files == null ? new File[0] : files) {
            Matcher m = PACKAGE_NAME.matcher(f.getName());
            if (m.matches() && Integer.parseInt(m.group(1)) > newestCode) {
                newestCode = Integer.parseInt(m.group(1));
                newest = f;
            }
        }
        JSONObject answer = new JSONObject();
        try {
            if (newest == null || newestCode <= asking) {
                answer.put("status", 1000);
            } else {
                Matcher m = PACKAGE_NAME.matcher(newest.getName());
                m.matches();
                JSONObject notes = new JSONObject();
                File json = new File(newest.getParentFile(), m.group(1) + "_" + m.group(2) + ".json");
                if (json.isFile()) {
                    notes = new JSONObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
                }
                String host = exchange.getRequestHeaders().getFirst("Host");
                JSONObject full = new JSONObject()
                        .put("fu", "http://" + host + "/upgrade/files/" + pkg + "/" + newest.getName())
                        .put("fm", md5(newest))
                        .put("fs", newest.length())
                        .put("fid", newestCode);
                JSONObject data = new JSONObject()
                        .put("vc", newestCode)
                        .put("vn", m.group(2))
                        .put("rn", notes.optString("rn"))
                        .put("um", notes.optInt("um"))
                        .put("full", full);
                answer.put("status", 1001).put("data", data);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        LocalServer.send(exchange, 200, "application/json", answer.toString());
    }

    private void download(HttpExchange exchange, String name) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        synchronized (this) {
            ranges.add(range == null ? "" : range);
        }
        File file = new File(dir, name);
        if (name.contains("..") || !file.isFile()) {
            LocalServer.send(exchange, 404, "text/plain", "");
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            start = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(m.group(2)));
            }
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                LocalServer.send(exchange, 416, "text/plain", "");
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        byte[] bytes = new byte[(int) (end - start + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(start);
            in.readFully(bytes);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
