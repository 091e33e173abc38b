/*
 * Provides one process-wide progress dialog with a nesting count and a timeout. showProgressDialog
 * opens the dialog or, when one is already showing, replaces its message and counts one more
 * nested request. dismissProgressDialog undoes one nested request per call and closes the dialog
 * only once the count is zero. Every show restarts a Timer whose task sends message 0 to
 * timerHandler, which shows a toast, resets the count and forces the dialog closed. All callers
 * share the dialog, its context, the timer and the count through the single instance.
 */
package com.galtevel.core.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galtevel.core.text.Text;

import java.util.Timer;
import java.util.TimerTask;

public class SingleTon {
    /**
     * The instance is created in the static initializer, so timerHandler binds to the Looper of
     * whichever thread first loads this class, and that thread must have one.
     */
    private static SingleTon instance = new SingleTon();
    /**
     * This counts the extra shows still waiting for a dismiss beyond the first; zero means the
     * next dismiss closes the dialog.
     */
    private static int progressCount = 0;
    private ProgressDialog mProgressDialog;
    private Context mContext;
    public static Context sharingActivityContext;
    private TimerTask timerTask = null;
    private Timer timer = null;
    public Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only the timeout sends 0; it adds a toast and drops the nested count, so the dismiss
            // below closes the dialog.
            if (msg.what == 0) {
                Toast.makeText(mContext, Text.str34[Text.getLN(mContext)], Toast.LENGTH_SHORT).show();
                initProgressCount();
            }
            dismissProgressDialog();
        }
    };

    private SingleTon() {
    }

    public static SingleTon getInstance() {
        return instance;
    }

    public void initProgressCount() {
        progressCount = 0;
    }

    /**
     * Every show restarts a 100-second timeout (100000 ms). The old task and its timer thread are
     * cancelled so that only the latest one can fire.
     */
    private void startProgressTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timer.cancel();
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task posts to the handler rather than touching the dialog from the timer
                // thread.
                timerHandler.sendEmptyMessage(0);

                // The handler's dismiss clears the task and the timer on its own thread.
                cancel();
            }
        };

        timer = new Timer();
        timer.schedule(timerTask, 100000);
    }

    public void showProgressDialog(Context context, String message) {
        // The latest show's context is kept for the timeout toast.
        mContext = context;

        startProgressTimer();

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(message);
            progressCount++;
        } else {
            try {
                // The dialog is indeterminate and not cancelable, so only a dismiss or the timeout
                // closes it.
                mProgressDialog = ProgressDialog.show(context, null, message, true, false);
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                // Example: two shows leave the count at 1. The first dismiss drops it to 0 and
                // returns, leaving the dialog and its timeout in place, and the second dismiss
                // closes it.
                if (progressCount > 0) {
                    progressCount--;
                    return;
                }
                if (progressCount < 0) {
                    progressCount = 0;
                }
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (Exception e) {
                mProgressDialog.dismiss();
                e.printStackTrace();
            }
        }

        // This is reached on every call except a nested decrement, including calls made when no
        // dialog is showing.
        if (timerTask != null) {
            timerTask.cancel();
            timer.cancel();
            timerTask = null;
            timer = null;
        }
    }
}
