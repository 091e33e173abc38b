// Stand-in for the Facebook SDK 3.x WebDialog (feed and request dialogs). Shown, it stands for the
// person sending it: it closes and completes with a Bundle carrying the id of what was posted
// ("post_id") or sent ("request" and the recipients "to[0]"...); without an open session it
// completes with a FacebookException.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.Random;

/**
 * Unlike the SDK's dialog, which loads the page in a web view and waits for the person, this stub
 * dismisses itself as soon as it is shown and reports completion on the main thread.
 */
public class WebDialog extends Dialog {
    private final Session session;
    private final String action;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    WebDialog(Context context, Session session, String action, Bundle parameters, OnCompleteListener listener) {
        super(context);
        this.session = session;
        this.action = action;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (listener == null) {
                    return;
                }
                if (session == null || !session.isOpened()) {
                    listener.onComplete(null, new FacebookException("The session is not open."));
                    return;
                }
                // The ids are made up: nine digits, from 100000000 up to 999999999.
                String id = Long.toString(100000000L + new Random().nextInt(900000000));
                Bundle values = new Bundle();
                if ("feed".equals(action)) {
                    values.putString("post_id", "100001_" + id);
                } else {
                    values.putString("request", id);
                    String to = parameters.getString("to");
                    String[] recipients = (to == null ? "100002" : to).split(",");
                    for (int i = 0; i < recipients.length; i++) {
                        values.putString("to[" + i + "]", recipients[i]);
                    }
                }
                listener.onComplete(values, null);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final Session session;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public Builder(Context context, Session session, String action, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.action = action;
            this.parameters = parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, action, parameters, listener);
        }
    }

    public static class FeedDialogBuilder extends Builder {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, "feed", parameters);
        }
    }
}
