// Local content server, written for this project: a small static-file HTTP server on the loopback
// address that stands in for the app's remote content host. It serves the files under a root
// folder (by default stubs/content: icons, images, audio, KML, RSS, summary.json) that the sample
// data in src/main/xmldata and the tab config's summaryUrl point at (http://localhost:8765/...).
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

public class ContentServer {
    private static final Map<String, String> TYPES = Map.of(
            "png", "image/png", "jpg", "image/jpeg", "wav", "audio/wav", "mp4", "video/mp4",
            "kml", "application/vnd.google-earth.kml+xml", "xml", "application/rss+xml",
            "json", "application/json", "html", "text/html; charset=utf-8");

    private final HttpServer server;
    private final Path root;

    private ContentServer(HttpServer server, Path root) {
        this.server = server;
        this.root = root.toAbsolutePath().normalize();
    }

    /** Starts serving root on the loopback address; port 0 picks any free port. */
    public static ContentServer start(int port, Path root) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ContentServer cs = new ContentServer(http, root);
        http.createContext("/", cs::handle);
        http.start();
        return cs;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://localhost:" + port() + "/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        boolean found = "GET".equals(exchange.getRequestMethod()) && file.startsWith(root)
                && Files.isRegularFile(file);
        byte[] body = found ? Files.readAllBytes(file) : "Not found".getBytes();
        String name = file.getFileName() == null ? "" : file.getFileName().toString();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        exchange.getResponseHeaders().set("Content-Type",
                found ? TYPES.getOrDefault(ext, "application/octet-stream") : "text/plain");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: [port [root]]; the port defaults to the content.port property, else 8765. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("content.port", 8765);
        Path root = Paths.get(args.length > 1 ? args[1] : "stubs/content");
        ContentServer cs = start(port, root);
        System.out.println("Serving " + cs.root + " at " + cs.url(""));
    }
}
