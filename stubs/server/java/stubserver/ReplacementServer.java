// Replacement server for the app's backend (stubs/, see protocol.md). It serves /api/... and
// /restapi/... for both of the app's clients from one port, with real state kept in memory and
// content loaded from a seed file, plus placeholder images and tiny fake sign-in pages.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReplacementServer {

    interface Handler {
        Object handle(Req r) throws IOException;
    }

    /** A non-JSON answer: an image or an HTML page. */
    static final class Raw {
        final String type;
        final byte[] body;
        Raw(String type, byte[] body) { this.type = type; this.body = body; }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "replacement-server");
        t.setDaemon(true);
        return t;
    });
    private final State state;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();

    private ReplacementServer(int port, Path seedFile) throws IOException {
        state = new State(seedFile);
        new Accounts(state).register(routes);
        new Comments(state).register(routes);
        new Content(state).register(routes);
        routes.put("img/*", r -> {
            Path file = state.images.resolve(r.name.substring(4)).normalize();
            return file.startsWith(state.images) && Files.isRegularFile(file) ? new Raw(imageType(r.name), Files.readAllBytes(file)) : null;
        });
        routes.put("avatars/*", r -> {
            byte[] image = state.avatars.get(r.name.substring(8));
            return image == null ? null : new Raw(imageType(r.name), image);
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", ex -> {
            try {
                answer(ex);
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    /** Starts the server on the given port (0 = a free port) with the content of seedFile. */
    public static ReplacementServer start(int port, Path seedFile) {
        try {
            return new ReplacementServer(port, seedFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Usage: PORT SEEDFILE */
    public static void main(String[] args) {
        ReplacementServer s = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Replacement server listening on http://127.0.0.1:" + s.port());
    }

    private void answer(HttpExchange ex) throws IOException {
        Object result;
        Req r = null;
        try {
            r = new Req(ex, port());
            Handler h = routes.get(r.name);
            if (h == null && r.name.indexOf('/') > 0) h = routes.get(r.name.substring(0, r.name.indexOf('/')) + "/*");
            synchronized (state) {
                result = h == null ? null : h.handle(r);
            }
            if (result == null) result = state.err(404, "unknown resource " + ex.getRequestURI().getPath());
        } catch (Exception e) {
            e.printStackTrace();
            result = state.err(500, String.valueOf(e));
        }
        byte[] body;
        if (result instanceof Raw) {
            ex.getResponseHeaders().set("Content-Type", ((Raw) result).type);
            body = ((Raw) result).body;
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            String json = state.om.writeValueAsString((JsonNode) result);
            body = (r == null ? json : json.replace("{server}", r.base)).getBytes(StandardCharsets.UTF_8);
        }
        if (r != null) for (String c : r.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static Raw html(String page) {
        return new Raw("text/html; charset=UTF-8", ("<!DOCTYPE html><html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String imageType(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
    }
}
