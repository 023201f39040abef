package com.smart.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the statistics server: takes the upload POST of LogUploadPostService (query
 * parameters ch, v, f, p, u, sv, m, t, s, lan, mcc, aid, n and a {"data":[...]} JSON body), keeps
 * each one, and answers {"code":0}. A GET lists what it has kept.
 */
public class StatisticsHandler implements HttpHandler {

    /** One upload as received. */
    public static class Upload {
        public final Map<String, String> params;
        public final String body;

        Upload(Map<String, String> params, String body) {
            this.params = params;
            this.body = body;
        }
    }

    private final List<Upload> uploads = new ArrayList<>();

    public synchronized List<Upload> getUploads() {
        return new ArrayList<>(uploads);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            StringBuilder out = new StringBuilder("[");
            for (Upload u : getUploads()) {
                if (out.length() > 1) {
                    out.append(',');
                }
                out.append("{\"params\":").append(new JSONObject(u.params)).append(",\"body\":").append(u.body).append('}');
            }
            LocalServer.send(exchange, 200, "application/json", out.append(']').toString());
            return;
        }
        Map<String, String> params = LocalServer.query(exchange);
        String body = LocalServer.body(exchange);
        try {
            new JSONObject(body).getJSONArray("data");
        } catch (Exception e) {
            LocalServer.send(exchange, 400, "application/json", "{\"code\":1,\"msg\":\"body is not {data:[...]}\"}");
            return;
        }
        synchronized (this) {
            uploads.add(new Upload(params, body));
        }
        LocalServer.send(exchange, 200, "application/json", "{\"code\":0}");
    }
}
