// Stand-in for the game's push server (part of the game's own servers): registration of a
// device's GCM id (form fields GID, pushType, pushId; answers 204, as the push code expects), and
// the promotion push's icon image.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

class PushServer {
    static void register(HttpServer server) {
        server.createContext("/game/act0001/push/user", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String form = GameServer.record(exchange);
                boolean ok = "POST".equals(exchange.getRequestMethod()) && form.contains("GID=") && form.contains("pushId=");
                GameServer.answer(exchange, ok ? 204 : 400, "text/plain", new byte[0]);
            }
        });
        server.createContext("/push/icon.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                GameServer.record(exchange);
                GameServer.answer(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/standin/push_icon.png")));
            }
        });
    }
}
