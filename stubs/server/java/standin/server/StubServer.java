package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend, which cannot be had: a small HTTP server that answers any host and
 * routes by path ({@code /service/<name>.jsp} for the app's endpoints, {@code /chat/<op>} for the chat
 * stand-in's service, {@code /files/<name>} for files). It keeps its data in memory, loaded from its
 * own seed file, and does each endpoint's work on it. The app reaches it through the JVM's
 * {@code http.proxyHost}/{@code http.proxyPort}, so the URLs in the app stay as written.
 *
 * Run alone: {@code mvn -q test-compile exec:java} (see README), or start it in-process with {@link #start}.
 */
public class StubServer {
    /** One endpoint: reads the form, works on the data, answers with the reply envelope. */
    public interface Endpoint {
        JsonObject handle(Map<String, String> form, Data data);
    }

    public static final Path SEED = Paths.get("stubs/server/seed.json");

    private final Map<String, Endpoint> services = new HashMap<String, Endpoint>();
    private final Data data;
    private final HttpServer http;

    private StubServer(Data data, HttpServer http) {
        this.data = data;
        this.http = http;
        Accounts.register(this);
        Orgs.register(this);
        Claszs.register(this);
        Lessons.register(this);
        Items.register(this);
        Lives.register(this);
        Chat.register(this);
        Courses.register(this);
        Docs.register(this);
    }

    /** Starts on loopback; port 0 takes a free port. */
    public static StubServer start(int port, Path seed) throws IOException {
        Data data;
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            data = new Data(JsonParser.parseReader(in).getAsJsonObject());
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final StubServer server = new StubServer(data, http);
        http.createContext("/", server::serve);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public Data data() {
        return data;
    }

    /** Registers {@code /service/<name>.jsp}, or {@code /chat/<op>} when the name starts with "chat/". */
    void on(String name, Endpoint endpoint) {
        services.put(name, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.startsWith("/service/") && path.endsWith(".jsp")
                    ? path.substring("/service/".length(), path.length() - ".jsp".length())
                    : path.startsWith("/chat/") ? path.substring(1) : null;
            if (path.startsWith("/files/")) {
                byte[] file = data.file(path.substring("/files/".length()));
                reply(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            Endpoint endpoint = name == null ? null : services.get(name);
            if (endpoint == null) {
                reply(exchange, 404, ("no endpoint " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            Map<String, String> form = parseForm(exchange);
            JsonObject answer;
            synchronized (data) {
                answer = endpoint.handle(form, data);
            }
            reply(exchange, 200, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=UTF-8");
        } catch (RuntimeException e) {
            reply(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static void reply(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The urlencoded form of the body and the query; a missing value, "" and "null" all count as absent. */
    static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        for (String text : new String[] { query, buf.toString("UTF-8") }) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!value.isEmpty() && !value.equals("null")) {
                    form.put(key, value);
                }
            }
        }
        return form;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("RESULT_CODE", "0");
        reply.addProperty("RESULT_ERROR", "");
        if (data != null) {
            reply.add("DATA", data);
        }
        return reply;
    }

    static JsonObject fail(String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("RESULT_CODE", "1");
        reply.addProperty("RESULT_ERROR", error);
        return reply;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        StubServer server = start(port, args.length > 1 ? Paths.get(args[1]) : SEED);
        System.out.println("stand-in server on 127.0.0.1:" + server.port()
                + " (point http.proxyHost/http.proxyPort at it)");
    }
}
