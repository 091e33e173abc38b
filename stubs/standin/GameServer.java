// Stand-in for the game's own servers (promotion, push and auth): one plain HTTP server on this
// machine, at the address CoreConstants.BaseURL names. Each part registers its paths in start();
// every request is kept in `received` so the example and the tests can read what reached it.
package standin;

import com.galtevel.core.common.CoreConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GameServer {
    private static HttpServer server;

    /** Every request as "METHOD path body", oldest first. */
    public static final List<String> received = new ArrayList<String>();

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(CoreConstants.BaseURL.SERVER);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        AuthServer.register(server);
        BannerServer.register(server);
        PushServer.register(server);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(1); // lets an answer under way go out
            server = null;
        }
    }

    /** Reads the request body and records the request. */
    static String record(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String text = body.toString(StandardCharsets.UTF_8.name());
        synchronized (received) {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + text);
        }
        return text;
    }

    static void answer(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static void answerJson(HttpExchange exchange, int status, String json) throws IOException {
        answer(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
