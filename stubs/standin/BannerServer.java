// Stand-in for the game's promotion server: POST /Promotion/Info answers the promotions of the
// asked banner type (BT) from promotions.json beside this file ("{server}" is this server's
// address; an unknown type has none), /Promotion/View and /Promotion/Click record what they got,
// and /Promotion/Image/NAME serves the placeholder images of promotion/ beside this file.
package standin;

import com.galtevel.core.common.CoreConstants;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class BannerServer {
    static final File DIR = new File("stubs/standin");

    static void register(HttpServer server) {
        server.createContext("/Promotion/Info", exchange -> {
            String body = GameServer.record(exchange);
            String answer;
            try {
                String bannerType = new JSONObject(body).optString("BT");
                String data = new String(Files.readAllBytes(new File(DIR, "promotions.json").toPath()), StandardCharsets.UTF_8)
                        .replace("{server}", CoreConstants.BaseURL.BANNER_URL);
                JSONArray promotions = new JSONObject(data).optJSONArray(bannerType);
                JSONObject ret = new JSONObject().put("Code", 0).put("Type", "Success")
                        .put("Data", promotions == null ? new JSONArray() : promotions);
                answer = new JSONObject().put("Success", true).put("Return", ret).toString();
            } catch (JSONException e) {
                GameServer.answerJson(exchange, 400, "{\"Success\":false}");
                return;
            }
            GameServer.answerJson(exchange, 200, answer);
        });
        server.createContext("/Promotion/View", exchange -> {
            GameServer.record(exchange);
            GameServer.answerJson(exchange, 200, "{\"Success\":true,\"Return\":{\"Code\":0,\"Type\":\"Success\"}}");
        });
        server.createContext("/Promotion/Click", exchange -> {
            GameServer.record(exchange);
            GameServer.answerJson(exchange, 200, "{\"Success\":true,\"Return\":{\"Code\":0,\"Type\":\"Success\"}}");
        });
        server.createContext("/Promotion/Image/", exchange -> {
            GameServer.record(exchange);
            File image = new File(new File(DIR, "promotion"), new File(exchange.getRequestURI().getPath()).getName());
            if (image.isFile()) {
                GameServer.answer(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                GameServer.answer(exchange, 404, "text/plain", new byte[0]);
            }
        });
    }
}
