/*
 * Stand-in for the outside servers the app talks to (the news backend, the movies feed and the
 * other hosts the code names). It is not part of the app: the tests and the start run it on
 * 127.0.0.1, and stubs/hosts maps the host names there. It answers by Host and path: a route
 * registered for that host and path, else the stored file <root>/<host>/<path> (200), else 404.
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** A request as the server saw it. */
    public static class Call {
        public final String method, host, path, query, body;
        public final Headers headers;

        Call(String method, String host, String path, String query, String body, Headers headers) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query);
        }
    }

    /** An answer computed for a request: null lets the stored files answer. */
    public interface Route {
        Answer answer(Call call) throws IOException;
    }

    public static class Answer {
        final int status;
        final byte[] body;
        final String type;

        public Answer(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        public Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** The keystore that holds the server's self-signed certificate; the runs trust it. */
    public static final File KEYSTORE = new File("target/stub.jks");
    public static final String KEYSTORE_PASSWORD = "stubpass";

    private final List<File> roots;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private final List<HttpServer> servers = new ArrayList<HttpServer>();

    /** Serves files from the given roots, the first root that holds a file winning. */
    public StubServer(File... roots) {
        List<File> list = new ArrayList<File>();
        Collections.addAll(list, roots);
        this.roots = list;
    }

    public StubServer start() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        servers.add(http);
        if (KEYSTORE.exists()) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            servers.add(https);
        }
        for (HttpServer server : servers) {
            server.createContext("/", this::handle);
            server.start();
        }
        return this;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    /** Answers requests to this host whose path starts with the given prefix. */
    public void route(String host, String pathPrefix, Route route) {
        routes.put(host + pathPrefix, route);
    }

    /** Every request received so far, in order. */
    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<Call>(calls);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getRawPath();
        Call call = new Call(exchange.getRequestMethod(), host, path,
                exchange.getRequestURI().getRawQuery(), read(exchange.getRequestBody()),
                exchange.getRequestHeaders());
        calls.add(call);

        Answer answer = null;
        for (Map.Entry<String, Route> entry : routes.entrySet()) {
            if ((host + path).startsWith(entry.getKey())) {
                answer = entry.getValue().answer(call);
                break;
            }
        }
        if (answer == null) {
            answer = storedFile(call);
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Answer storedFile(Call call) throws IOException {
        for (File root : roots) {
            File file = new File(new File(root, call.host), call.path);
            if (call.query != null && new File(file.getPath() + "?" + call.query).isFile()) {
                file = new File(file.getPath() + "?" + call.query);
            }
            if (file.isFile()) {
                String type = Files.probeContentType(file.toPath());
                return new Answer(200, type == null ? "application/octet-stream" : type,
                        Files.readAllBytes(file.toPath()));
            }
        }
        return new Answer(404, "text/plain", "not found: " + call);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
