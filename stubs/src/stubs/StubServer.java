/*
 * Stand-in for the university's servers that the app calls over HTTPS: the e-campus API (R.string.url_api_base),
 * the older admission API (R.string.url_api_base_old) and the literal hosts in the code (admission portal, address
 * service, e-campus). One JDK HttpsServer on port 443 of the address that the hosts file (-Djdk.net.hosts.file)
 * gives those names; its key pair (-Dstub.keystore) is made at build time by build/android-resources.sh.
 * Routes are matched by path alone, ignoring case (the code spells the same paths in several cases).
 * Each area (a class beside this one) registers its routes and seeds its state from stubs/data/<area>.json
 * in install(); start() (re)installs every area, so each test begins from the seed data.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each incoming exchange goes through serve, which builds a Request (URL-decoded, lower-cased
 * path, decoded query pairs, header names in lower case, the full body), adds it to requests, and
 * then picks the answer. While down the answer is 503; a path with no route gets 404; a handler
 * that throws gets 500 with the exception's text. Otherwise Response.of turns the handler's result
 * into a 200 JSON or PNG reply. A reply with an empty body is sent with length -1, so no body
 * follows. Request.parts splits a multipart body on the boundary named in its Content-Type header.
 */
public final class StubServer {

    /** Answers one request: a String or JsonElement (sent as JSON), byte[] (an image), or a Response. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private static final String SERVER_KEY = "stubs.StubServer.server";
    private static HttpsServer server;
    private static final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** Every request served since the last start(), for tests that check what the app sent. */
    public static final List<Request> requests = new CopyOnWriteArrayList<>();
    private static volatile boolean down;

    private StubServer() {
    }

    /**
     * Starts the server once per JVM, then (re)installs every area from its seed data. Robolectric loads this class
     * once per sandbox, so the server itself is kept in the system properties (a JDK object all sandboxes share),
     * and the copy of this class that started last serves its requests.
     */
    public static void start() throws Exception {
        synchronized (System.getProperties()) {
            server = (HttpsServer) System.getProperties().get(SERVER_KEY);
            if (server == null) {
                server = HttpsServer.create(new InetSocketAddress(address(), 443), 50);
                server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.createContext("/", StubServer::serve);
                server.start();
                System.getProperties().put(SERVER_KEY, server);
            } else {
                server.removeContext("/");
                server.createContext("/", StubServer::serve);
            }
        }
        routes.clear();
        requests.clear();
        down = false;
        Accounts.install();
        Notifications.install();
        Lists.install();
        Home.install();
        Statements.install();
        ApplicationForm.install();
        ApplicationSend.install();
        Prognosis.install();
        Help.install();
    }

    /** While down, every call answers 503, as an unreachable server would fail the app's request. */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    public static void route(String path, Handler handler) {
        routes.put(normalize(path), handler);
    }

    /** The seed data of an area: stubs/data/NAME.json. */
    public static JsonObject data(String name) throws IOException {
        Path file = Paths.get(System.getProperty("stub.data", "stubs/data"), name + ".json");
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The requests served for a path (case ignored). */
    public static List<Request> requestsTo(String path) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.equals(normalize(path))) {
                out.add(r);
            }
        }
        return out;
    }

    private static String normalize(String path) {
        return path.toLowerCase(Locale.ROOT);
    }

    private static InetAddress address() throws IOException {
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts != null) {
            for (String line : Files.readAllLines(Paths.get(hosts))) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    return InetAddress.getByName(line.trim().split("\\s+")[0]);
                }
            }
        }
        return InetAddress.getByName("127.0.0.1");
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/server.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            requests.add(request);
            Handler handler = routes.get(request.path);
            if (down) {
                response = new Response(503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
            } else if (handler == null) {
                response = new Response(404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
            } else {
                response = Response.of(handler.handle(request));
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, List<String>> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = normalize(URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8"));
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(out);
            body = out.toByteArray();
        }

        public String header(String name) {
            List<String> values = headers.get(name.toLowerCase(Locale.ROOT));
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonElement json() {
            return JsonParser.parseString(text());
        }

        /** The parts of a multipart/form-data body, in order. */
        public List<Part> parts() {
            List<Part> parts = new ArrayList<>();
            String type = header("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                return parts;
            }
            byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim())
                    .getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, boundary, 0);
            while (pos >= 0) {
                int start = pos + boundary.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, boundary, headerEnd);
                if (headerEnd < 0 || next < 0) {
                    break;
                }
                String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                parts.add(new Part(head, content));
                pos = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    public static final class Part {
        public final String name;
        public final String filename;
        public final byte[] content;

        Part(String head, byte[] content) {
            this.name = attribute(head, "name");
            this.filename = attribute(head, "filename");
            this.content = content;
        }

        public String text() {
            return new String(content, StandardCharsets.UTF_8);
        }

        private static String attribute(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        static Response of(Object result) {
            if (result instanceof Response) {
                return (Response) result;
            }
            if (result instanceof byte[]) {
                return new Response(200, "image/png", (byte[]) result);
            }
            String text = result == null ? "null" : result.toString();
            return new Response(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
