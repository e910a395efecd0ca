package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own server: a small working replacement on the JDK's HTTP server, bound
 * to loopback. It keeps its state in memory ({@link StubState}) and answers each request from that
 * state; every request is logged, and so are the verification codes that the real server would
 * send by mail or SMS. Endpoint groups register their routes in {@link #route}.
 */
public class StubServer {
    /** A route's handler: returns the response's data, or throws {@link ApiError}. */
    public interface Handler {
        Object handle(Request request) throws ApiError;
    }

    /** An error the server reports in the response envelope. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: path, method, the merged query/form/JSON parameters and the headers. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];

        public String param(String name) {
            return params.get(name);
        }

        public String require(String name) throws ApiError {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(StubState.CODE_PARAM, "missing parameter: " + name);
            }
            return value.trim();
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    public static final int CODE_OK = 0;

    public final StubState state;
    public final PrintStream log;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;

    public StubServer(StubState state, PrintStream log) {
        this.state = state;
        this.log = log;
        state.log = log;
        StubRoutes.register(this);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        server.start();
        state.baseUrl = url();
        log.println("[stub] server on " + url());
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet()) {
            if (!header.getValue().isEmpty()) {
                request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
        }
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = readAll(exchange.getRequestBody());
        String type = String.valueOf(request.header("Content-Type"));
        String text = new String(request.body, StandardCharsets.UTF_8);
        if (type.contains("json") && !text.isEmpty()) {
            JsonElement json = JsonParser.parseString(text);
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                    JsonElement value = entry.getValue();
                    request.params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            parseForm(text, request.params);
        }
        log.println("[stub] " + request.method + " " + request.path + " " + request.params);

        Handler handler = routes.get(request.path);
        if (handler == null) {
            send(exchange, 404, "text/plain", ("no route " + request.path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject envelope = new JsonObject();
        try {
            Object data;
            synchronized (state) {
                if (request.path.startsWith("/api/")) {
                    state.checkService(request.path);
                }
                data = handler.handle(request);
            }
            if (data instanceof RawResponse) {
                RawResponse raw = (RawResponse) data;
                send(exchange, 200, raw.contentType, raw.bytes);
                return;
            }
            envelope.addProperty("code", CODE_OK);
            envelope.addProperty("msg", "ok");
            envelope.add("data", gson.toJsonTree(data));
        } catch (ApiError error) {
            envelope.addProperty("code", error.code);
            envelope.addProperty("msg", error.getMessage());
            if (error.code == StubState.CODE_NEED_UPGRADE) {
                envelope.add("android", gson.toJsonTree(state.latestAndroid));
            }
            log.println("[stub]   -> error " + error.code + ": " + error.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace(log);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    /** A response sent as it is, outside the envelope (files, the server config, the profile). */
    public static class RawResponse {
        public final String contentType;
        public final byte[] bytes;

        public RawResponse(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Runs the server on its own: {@code StubServer [port]}. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        new StubServer(new StubState(), System.out).start(port);
    }
}
