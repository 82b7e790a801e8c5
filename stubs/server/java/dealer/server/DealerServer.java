// Stand-in for the dealer's web service (the real server cannot be had here): a small HTTP
// server on this machine. JSON posted to any path is dispatched on its "webservice" value to the
// actions that the areas register; form posts and GET requests are dispatched on their path.
// It keeps what is submitted, in memory, and answers from its seed data in stubs/server/data.
// Start it standalone with DealerServer.main(port) or in-process with new DealerServer().start(0).
package dealer.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DealerServer {

    /** One service action: gets the request's fields, returns the reply (JSONObject, JSONArray or text). */
    public interface Action {
        Object handle(JSONObject request) throws Exception;
    }

    public static final File DATA = new File("stubs/server/data");

    private final Map<String, Action> actions = new HashMap<String, Action>();
    private final Map<String, Action> paths = new HashMap<String, Action>();
    /** Every request received, in order: its fields, with "webservice" or "path" telling which. */
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
    private HttpServer http;

    public DealerServer() {
        DealerInfoActions.register(this);
        ProfileActions.register(this);
        CollisionActions.register(this);
        InventoryActions.register(this);
        ServiceActions.register(this);
        DealsActions.register(this);
        PaymentRewardsActions.register(this);
        GeocodeActions.register(this);
    }

    /** Registers an action and returns the one it replaces. */
    public Action action(String name, Action action) {
        return actions.put(name, action);
    }

    public void path(String path, Action action) {
        paths.put(path, action);
    }

    public static JSONObject readJson(String file) throws IOException {
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(DATA, file).toPath()), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(file + ": " + e.getMessage());
        }
    }

    public static JSONObject result(int code, String message) throws org.json.JSONException {
        return new JSONObject().put("resultCode", String.valueOf(code)).put("message", message);
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the base URL, e.g. http://127.0.0.1:8085. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            String text = body.toString("UTF-8");
            String path = exchange.getRequestURI().getPath();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JSONObject request;
            Action action;
            if (text.trim().startsWith("{") && (type == null || !type.startsWith("application/x-www-form-urlencoded"))) {
                request = new JSONObject(text);
                action = actions.get(request.optString("webservice"));
            } else {
                request = fields(exchange.getRequestURI().getRawQuery());
                JSONObject form = fields(text);
                for (java.util.Iterator<String> keys = form.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    request.put(key, form.get(key));
                }
                request.put("path", path);
                action = paths.get(path);
            }
            received.add(request);
            if (action == null) {
                status = 404;
                reply = result(1, "Unknown service").toString();
            } else {
                reply = String.valueOf(action.handle(request));
            }
        } catch (Exception e) {
            status = 500;
            reply = "{\"resultCode\":\"1\",\"message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (reply.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JSONObject fields(String encoded) throws Exception {
        JSONObject fields = new JSONObject();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    public static void main(String[] args) throws Exception {
        String url = new DealerServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Dealer web service stand-in at " + url);
    }
}
