/*
 * Runs the JDK's built-in HttpServer for tests. serve() records a body and a content type for each
 * path in two concurrent maps, and the single root handler looks up the request path on every
 * request, so serving the same path again replaces the page. The system chooses the port when the
 * server is created; url() builds addresses from it, and close() stops the server at once.
 */
package com.symeza.classifiednotifier;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Serves the pages a test writes, on 127.0.0.1 at a free port; unknown paths answer 404. */
public class LocalHttpServer implements AutoCloseable {

    private final HttpServer server;
    /**
     * Keyed by path alone, matching getRequestURI().getPath() in the handler. Concurrent maps
     * because the handler reads on the server's thread while the test thread writes.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();

    public LocalHttpServer() throws IOException {
        // Port 0 lets the system choose a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = bodies.get(path);
            if (body == null) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", types.get(path));
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Serves body at path (no query part) and returns its full URL. */
    public String serve(String path, String contentType, byte[] body) {
        bodies.put(path, body);
        types.put(path, contentType);
        return url(path);
    }

    public String serve(String path, String contentType, String body) {
        return serve(path, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
