/*
 * Stand-in for the CMS API server that the app's client talks to (the real one can't be had):
 * a plain JDK HTTP server on 127.0.0.1 holding its content in memory, loaded from stubs/seed.json.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * The server: routes each path (relative to its root, the client's base address) to a handler
 * that one area registers, and wraps what the handler returns as
 * {@code {"state":true,"message":"success","data":…}}, or a failure as state false with a message.
 * Uploaded files are served under "files/" and the seed's HTML pages under "pages/". Each area is
 * one class registering its paths; a new area is added to the list in the constructor.
 */
public class CmsServer {
    /** Default seed file, relative to the project directory. */
    public static final String DEFAULT_SEED = "stubs/seed.json";

    /** Answers one request with the data node, or throws ApiException for a failure answer. */
    public interface Handler {
        Object handle(ApiRequest request) throws ApiException;
    }

    /** One area of the API registers its paths here. */
    public interface Area {
        void register(CmsServer server);
    }

    private final HttpServer http;
    private final Store store;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    public CmsServer(int port, File seed) throws IOException {
        store = Store.load(seed);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cms-stub");
            t.setDaemon(true);
            return t;
        }));
        new HomeArea().register(this);
        new AccountArea().register(this);
        new UploadArea().register(this);
        new PlatformArea().register(this);
        new TwoWeiArea().register(this);
        new LiveArea().register(this);
        new NewsArea().register(this);
        new BrokeArea().register(this);
        new ConsultArea().register(this);
        new CommentArea().register(this);
        new DetailArea().register(this);
    }

    private static CmsServer shared;

    /**
     * One server for the whole JVM, started on a free port at the first call, with the client's
     * settings {@code cms.api.base}, {@code disclaimer.url} and {@code broke.map.url} (the tip
     * editor's map page) pointed at it. The client reads those settings once, so tests in one JVM
     * share this server rather than starting one each.
     */
    public static synchronized CmsServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
            System.setProperty("cms.api.base", shared.getBaseUrl());
            System.setProperty("disclaimer.url", shared.getBaseUrl() + "pages/disclaimer");
            System.setProperty("broke.map.url", shared.getBaseUrl() + "pages/broke/map");
        }
        return shared;
    }

    /** Starts a server on a port (0 picks a free one) with the default seed file. */
    public static CmsServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("cms.stub.seed", DEFAULT_SEED)));
    }

    public static CmsServer start(int port, File seed) throws IOException {
        CmsServer server = new CmsServer(port, seed);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The address to give the client as {@code cms.api.base}. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public Store getStore() {
        return store;
    }

    /** Registers a handler for a path such as "news/list". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        try {
            ApiRequest request = ApiRequest.read(exchange);
            if (path.startsWith("pages/")) {
                JSONObject pages = store.object("pages");
                String page = pages == null ? null : pages.getString(path.substring("pages/".length()));
                send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8",
                        page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("files/")) {
                byte[] file = store.file(path.substring("files/".length()));
                send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                return;
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                sendJson(exchange, 404, failure("no such endpoint: " + path));
                return;
            }
            JSONObject answer = new JSONObject(true);
            answer.put("state", true);
            answer.put("message", "success");
            answer.put("data", handler.handle(request));
            sendJson(exchange, 200, answer);
        } catch (ApiException e) {
            sendJson(exchange, 200, failure(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, failure("server error: " + e));
        }
    }

    private static JSONObject failure(String message) {
        JSONObject answer = new JSONObject(true);
        answer.put("state", false);
        answer.put("message", message);
        return answer;
    }

    /** Sends an answer; "{base}" in the seed's texts becomes this server's address. */
    private void sendJson(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = JSON.toJSONString(body, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect).replace("{base}", getBaseUrl())
                .getBytes(StandardCharsets.UTF_8);
        send(exchange, status, "application/json; charset=utf-8", bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the server: {@code CmsServer [port] [seed file]}; port 0 or none picks a free port. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File seed = new File(args.length > 1 ? args[1] : System.getProperty("cms.stub.seed", DEFAULT_SEED));
        CmsServer server = start(port, seed);
        System.out.println("CMS stub server at " + server.getBaseUrl());
    }
}
