// Stand-in for the game's auth server (the paths under CoreConstants.BaseURL.AUTH_URL + "/auth"):
// it reads the requests as the auth protocol writes them (Crypto: "s" and "a" RSA-encrypted with
// this server's public key, "b" AES-encrypted with the key sent in "s"), checks id and password
// against the accounts in auth-accounts.json beside this file, keeps guests by device UUID and
// social members by the Facebook user or Google account their token belongs to (asked of the
// Facebook and Google stand-ins), issues access and session tokens that /token and /logout then
// accept, and answers in the auth JSON (result 0 with at, st, et, sinfo; HTTP 400 with the result
// code on failure). An account may hold its device's "uuid" and an access token "at" issued
// earlier. Its "block" and "insp" give the blocked (13) and maintenance (8: closed, 9: logged in
// during maintenance) answers on every route that logs it in.
package standin;

import com.facebook.Session;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AuthServer {
    /** The private half of the key pair whose public half Crypto holds (PKCS#8, Base64). */
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC06DZvAq2fX1qyslB0pjTWVdQWEkBwQrFxlqq8hHzMX2ZDNr+2TEFno7B2RjVa2Ot6uyVhrV+DFCFPdtRE6sDyKRBMbkHGZtpo4QQlr5++Yp0LNZXVicDEiKal0b8W+JwKGYkwPBaNup4QGhXuGjnmFglz6SnnqKYdQnwLDK667kmeUoBDEEZs35gHkj9L0zvdnNO70nS8hOqOsAN5DqB2q5J83kWdCqUK0+7cM0FWXlwmTLH3+kBbHq4CC2iTy1Iq5+qDaJW5ZdzqJ8KxXQYou+A6/MhzORl3+JvSeQgmEZiNb5OBCGgTE9D0hoIK2g9m3S3ZsYE3/MXgtjUAYulNAgMBAAECggEARH6lWXuknDKAxybfcoMZf0uI3QB1GGwP/idjJrRtAf5e3DUG+jE+FEz0O5vSiL6XzeS8vxJjFuCQyiL+NMfDXQyyKJYYXlPD/zCvHsuzimSQ/FUCEZMyAteQbTkQhlSD1AkeGb6udWQCg6s0wW15nYWbd6EA5j7DAlIRYCehopGCCaY6elCn0BCgaG/C2DlEapgnUvq5tP288ePWDMvg0LbM6D4FTtzLzUM62OFMBuoX/WxNCXohqE6fEfUH+ycTKjrEkCITcyvvwn7VNR5P2oX/U52znWn08j6avQrDRJV7LosgMs/dVhSrOuxDuXNrCB+1gcNAb16SMYfCaEfpewKBgQDfINeusl5QjPHRuxfxOEnSdtok+4bSQ7B92Z2w6b0bAJE8Rgi5VSt35pu8ak6R85lRtiwDYEbaVIcY8UU8pl5uWp24uPdIPyXmkOmhs+9EUCIotuDwN2GR7eRDTJoNyW531PXAY9EaDeDri5MH1plD2Z/LIt6mUmNrsw72sA2D3wKBgQDPjwVhGXszq8rrRNi7twC0kSw8f+1pve7x7yHuxINxqC91olJ8Y3/hynohswcpAqUxe30h+tRgFXS7m+BvHrQpT4uMqJIQNSsrTmivKyXuSHAZiqD47qOq4hpxe7q7NUkmnIDfskEWwL2UJxEnEAivve2fsV+mDVhW2Z3wKuPYUwKBgAonDmlOiGgV4bLvVmmNbB59dfOU1k+e8NrpGfnAyO//mJwre54jN/Uesxthou2VLfa/2UTWDqNEkVkbMVFPKKDQ0rhjAi1xYiIZmefXrh1noAZGO/nyKyhesLI3PBNAhRxCvmPgptUOqJtPIIOMyjCCKHkvvv3GZeuynA2xeQv1AoGAd8vyrOKKK36iNjycY2vyqkWIJLspininq1f8W9VskHMkQV8ZANZk/ytgZobwQQlX00GVLcGaRoLbx1TmqvwrvBQ/VUYOV/B4JByzazcaQ3fny7YpxsPmD0FFRe7GDjtpJzH5aCN4UeuZACO0ULl+agDTX/J+ZFcbf7VG5VG8BCUCgYEAliQuvAj4gA1mcqArItZ6ntD+5VWlWFTmpuVlTgi7p9PRyXc29Px/62b/1GKGu11I3Rqo9nNeDuk6jDgLyoBwPKHjcEpvSv/1SxDCQkGgUqhdcPBeRkY0bYpY0k5aYO8K4o/ixtcNZheT7Fl/dXNGdhM6OrpE/rN6L4DK6UM70Bk=";

    private static final List<JSONObject> accounts = new ArrayList<JSONObject>();
    private static final Map<String, JSONObject> accessTokens = new HashMap<String, JSONObject>();
    private static int nextNo;

    static void register(HttpServer server) throws java.io.IOException {
        synchronized (accounts) {
            accounts.clear();
            accessTokens.clear();
            try {
                JSONArray list = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/auth-accounts.json")),
                        StandardCharsets.UTF_8)).getJSONArray("accounts");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject account = list.getJSONObject(i);
                    accounts.add(account);
                    if (account.has("at")) {
                        accessTokens.put(account.getString("at"), account);
                    }
                }
            } catch (org.json.JSONException e) {
                throw new java.io.IOException(e);
            }
            nextNo = 5000;
        }
        server.createContext("/auth/", AuthServer::handle);
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        String body = GameServer.record(exchange);
        String path = exchange.getRequestURI().getPath().substring("/auth".length());
        JSONObject answer;
        synchronized (accounts) {
            try {
                answer = answer(path, new JSONObject(body));
            } catch (Exception e) {
                answer = fail(7);
            }
        }
        int status = answer.remove("http") != null ? 400 : 200;
        GameServer.answerJson(exchange, answer.has("missing") ? 404 : status, answer.toString());
    }

    private static JSONObject answer(String path, JSONObject req) throws Exception {
        JSONObject s = req.has("s") ? new JSONObject(rsa(req.getString("s"))) : new JSONObject();
        JSONObject b = req.has("b") ? new JSONObject(aes(s.getString("key"), req.getString("b"))) : new JSONObject();
        JSONObject user = accessTokens.get(req.optString("at"));
        boolean ignore = path.endsWith("/ignore");
        switch (ignore ? path.substring(0, path.length() - "/ignore".length()) : path) {
        case "/device":
            user = find("uuid", b.getString("uuid"));
            return user == null ? fail(6) : login(user, b);
        case "/login": {
            JSONObject a = new JSONObject(rsa(req.getString("a")));
            user = find("id", a.getString("id"));
            if (user == null || !user.optString("pw").equals(a.getString("pw"))) {
                return fail(2);
            }
            return login(user, b);
        }
        case "/login/guest":
            user = find("uuid", b.getString("uuid"));
            if (user == null) {
                user = member("Guest", "2").put("uuid", b.getString("uuid"));
            }
            return login(user, b);
        case "/token":
            return user == null ? fail(4) : login(user, b, req.getString("at"));
        case "/logout":
            return accessTokens.remove(req.optString("at")) == null ? fail(10) : new JSONObject().put("result", 0);
        case "/login/facebook":
        case "/login/googleplus": {
            boolean google = path.contains("google");
            String token = req.getJSONObject("a").optString(google ? "gat" : "fat");
            String person = person(google, token);
            if (person == null) {
                return fail(google ? 30 : 15);
            }
            user = find(google ? "gid" : "fbid", person);
            return login(link(user != null ? user : member(google ? "gp" : "fb", google ? "4" : "3"), google, person, token), b);
        }
        case "/convert/facebook":
        case "/myinfo/facebook/connection":
        case "/myinfo/facebook/reconnection":
        case "/convert/googleplus": {
            boolean google = path.contains("google");
            String token = req.optString(google ? "gat" : "fat");
            String key = google ? "gid" : "fbid";
            if (user == null) {
                return fail(4);
            }
            String person = person(google, token);
            if (person == null) {
                return fail(google ? 30 : 15);
            }
            JSONObject holder = find(key, person);
            if (holder != null && holder != user && !ignore) {
                return new JSONObject().put("result", google ? 32 : path.contains("/reconnection") ? 18
                        : path.contains("/connection") ? 16 : 19);
            }
            if (path.contains("/reconnection") && !person.equals(user.optString(key, person)) && !ignore) {
                return new JSONObject().put("result", 17);
            }
            if (holder != null && holder != user) {
                holder.remove(key);
                holder.remove(google ? "gat" : "fat");
            }
            if (path.startsWith("/convert")) {
                user.put("utype", google ? "4" : "3");
            }
            return login(link(user, google, person, token), b);
        }
        default:
            return new JSONObject().put("result", 404).put("missing", true);
        }
    }

    /** A login with a new access token, which is kept when the login succeeds. */
    private static JSONObject login(JSONObject user, JSONObject b) throws Exception {
        String at = UUID.randomUUID().toString().replace("-", "");
        JSONObject answer = login(user, b, at);
        if (!answer.has("http")) {
            accessTokens.put(at, user);
        }
        return answer;
    }

    /**
     * The answer to every route that logs a member in: the account's block (13) or closed
     * maintenance (8), else success with tokens, the ext token (social tokens, bw id) and the user.
     */
    private static JSONObject login(JSONObject user, JSONObject b, String at) throws Exception {
        if (user.has("block")) {
            return fail(13, user.getJSONObject("block"));
        }
        if (user.has("insp") && user.getJSONObject("insp").getInt("result") == 8) {
            return fail(8, user.getJSONObject("insp"));
        }
        Object extSvc = b.opt("ext_svc");
        JSONObject et = new JSONObject().put("fat", user.optString("fat")).put("gat", user.optString("gat"))
                .put("bwid", extSvc instanceof JSONObject ? ((JSONObject) extSvc).optString("bwid") : "");
        JSONObject sinfo = new JSONObject().put("utype", user.getString("utype")).put("no", user.getInt("no"))
                .put("id", user.getString("id")).put("fname", user.optString("fname")).put("gname", user.optString("gname"));
        JSONObject answer = new JSONObject().put("result", user.has("insp") ? user.getJSONObject("insp").getInt("result") : 0).put("at", at)
                .put("st", UUID.randomUUID().toString().replace("-", "")).put("et", et).put("sinfo", sinfo);
        return user.has("insp") ? answer.put("insp", user.getJSONObject("insp")) : answer;
    }

    private static JSONObject member(String prefix, String utype) throws Exception {
        int no = nextNo++;
        JSONObject user = new JSONObject().put("id", prefix + no).put("no", no).put("utype", utype);
        accounts.add(user);
        return user;
    }

    /** The person a Facebook or Google token belongs to, as Facebook or Google tell; null if not theirs. */
    private static String person(boolean google, String token) {
        return google ? GoogleAuthUtil.accountOf(token) : Session.userOf(token);
    }

    /** Joins a member to a Facebook or Google person, with the token its ext token hands on. */
    private static JSONObject link(JSONObject user, boolean google, String person, String token) throws Exception {
        return user.put(google ? "gid" : "fbid", person).put(google ? "gat" : "fat", token)
                .put(google ? "gname" : "fname", google ? "Google User" : "Facebook User");
    }

    private static JSONObject find(String field, String value) {
        for (JSONObject user : accounts) {
            if (value.equals(user.optString(field, null))) {
                return user;
            }
        }
        return null;
    }

    /** A failure with the fields of the account's block or maintenance notice. */
    private static JSONObject fail(int code, JSONObject fields) throws Exception {
        JSONObject answer = fail(code);
        for (Iterator<String> k = fields.keys(); k.hasNext(); ) {
            String key = k.next();
            answer.put(key, fields.get(key));
        }
        return answer.put("result", code);
    }

    private static JSONObject fail(int code) {
        try {
            return new JSONObject().put("result", code).put("http", 400);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String rsa(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String aes(String key, String text) throws Exception {
        byte[] data = Base64.getDecoder().decode(text);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }
}
