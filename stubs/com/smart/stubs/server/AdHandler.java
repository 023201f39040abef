package com.smart.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the ad server, from the files of data/ads:
 * - GET /ads/config?app_id=X answers {"configs":[...]} with the ad configs of app X in configs.json
 *   (an app it does not know gets an empty list);
 * - POST /ads/api with the JSON of RequestHelper answers {"ads":[...]} with the ads of api_ads.json
 *   for the request's adslot.adslot_id (none for a slot it does not know);
 * - GET /ads/api/img/NAME sends the image data/ads/img/NAME.
 * "{host}" in the ads is replaced by this server's address, so image URLs point back here.
 */
public class AdHandler implements HttpHandler {

    private final File dir;

    public AdHandler(File dataDir) {
        this.dir = new File(dataDir, "ads");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/ads/config")) {
                JSONObject apps = read("configs.json");
                String appId = LocalServer.query(exchange).get("app_id");
                JSONArray configs = appId == null ? null : apps.optJSONArray(appId);
                answer(exchange, new JSONObject().put("configs", configs == null ? new JSONArray() : configs));
            } else if (path.startsWith("/ads/api/img/")) {
                File img = new File(new File(dir, "img"), new File(path).getName());
                if (!img.isFile()) {
                    LocalServer.send(exchange, 404, "text/plain", "no image");
                    return;
                }
                byte[] bytes = Files.readAllBytes(img.toPath());
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } else {
                JSONObject request = new JSONObject(LocalServer.body(exchange));
                String slot = request.getJSONObject("adslot").optString("adslot_id");
                JSONArray ads = read("api_ads.json").optJSONArray(slot);
                String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
                String text = new JSONObject().put("ads", ads == null ? new JSONArray() : ads).toString();
                LocalServer.send(exchange, 200, "application/json", text.replace("{host}", host));
            }
        } catch (Exception e) {
            LocalServer.send(exchange, 400, "application/json", "{\"msg\":\"bad request\"}");
        }
    }

    private JSONObject read(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, JSONObject json) throws IOException {
        LocalServer.send(exchange, 200, "application/json", json.toString());
    }
}
