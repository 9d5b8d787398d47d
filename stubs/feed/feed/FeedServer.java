/*
 * Replacement for the station feed server (ApiUrl.RADIO), which can't be reached here: an HTTP
 * server on 127.0.0.1, on a free port, that answers GET /Channel/radio with the data file it is
 * given ({"radio_stations":[...]}, read anew on each request, "{base}" in it standing for this
 * server's address) and serves photo.png beside this file for any /photo/ path.
 */
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FeedServer {
    private final HttpServer server;
    private final String base;

    public FeedServer(Path data) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/Channel/radio", exchange -> send(exchange, "application/json",
                new String(Files.readAllBytes(data), StandardCharsets.UTF_8).replace("{base}", base)
                        .getBytes(StandardCharsets.UTF_8)));
        server.createContext("/photo/", exchange -> send(exchange, "image/png",
                Files.readAllBytes(Paths.get("stubs/feed/photo.png"))));
        server.start();
    }

    /** The feed's address, for ApiUrl.RADIO. */
    public String feedUrl() {
        return base + "/Channel/radio";
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
