// Stand-in for the Facebook SDK 3.x graph Request. It answers from the stand-in's own user and
// friends: "me" and "me/friends" (in the Graph JSON shape, keeping the asked "fields"); without an
// open session it answers an OAuth error (HTTP 400), and without a network on the device a
// connection error (no HTTP status, -1). The callback runs on the caller's looper.
package com.facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    static final String ME_ID = "100001";
    static final String ME_NAME = "Stand-in User";
    static final String[][] FRIENDS = {{"100002", "Alice Kim", "true"}, {"100003", "Bob Lee", "false"}};

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    /**
     * httpMethod is accepted and ignored in this stub; the SDK's Request sends the request with
     * that method.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public void executeAsync() {
        // The answer is built at once from fixed data and only the callback is posted, unlike the
        // SDK, which sends the request over the network in the background.
        final Response response = answer();
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private Response answer() {
        if (session == null || !session.isOpened() || session.getAccessToken() == null) {
            return new Response(null, new FacebookRequestError(400, "OAuthException: no open session"));
        }
        NetworkInfo network = ((ConnectivityManager) session.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return new Response(null, new FacebookRequestError(-1, "java.net.UnknownHostException: graph.facebook.com"));
        }
        try {
            if ("me".equals(graphPath)) {
                return new Response(new JSONObject().put("id", ME_ID).put("name", ME_NAME), null);
            }
            if ("me/friends".equals(graphPath)) {
                String fields = parameters.getString("fields");
                JSONArray data = new JSONArray();
                for (String[] f : FRIENDS) {
                    JSONObject friend = new JSONObject();
                    friend.put("id", f[0]).put("name", f[1]).put("installed", Boolean.parseBoolean(f[2]));
                    friend.put("picture", new JSONObject().put("data", new JSONObject()
                            .put("url", "https://graph.facebook.com/" + f[0] + "/picture").put("is_silhouette", true)));
                    if (fields != null) {
                        JSONObject kept = new JSONObject();
                        for (String field : fields.split(",")) {
                            if (friend.has(field.trim())) {
                                kept.put(field.trim(), friend.get(field.trim()));
                            }
                        }
                        friend = kept;
                    }
                    data.put(friend);
                }
                return new Response(new JSONObject().put("data", data), null);
            }
        } catch (JSONException e) {
            return new Response(null, new FacebookRequestError(500, e.toString()));
        }
        return new Response(null, new FacebookRequestError(404, "Unknown path components: /" + graphPath));
    }
}
