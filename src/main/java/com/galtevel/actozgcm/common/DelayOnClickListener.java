/*
 * Click listener base that runs delayOnClick once, then ignores further clicks for 2000 ms until a
 * Timer thread clears the flag.
 */
package com.galtevel.actozgcm.common;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public abstract class DelayOnClickListener implements View.OnClickListener {
    /**
     * Volatile because the Timer thread resets it while the UI thread reads it.
     */
    private volatile boolean delayFlag = false;

    private Timer timer ;
    private TimerTask task;

    public abstract void delayOnClick(View v);
    public void delayOnClick(View v,boolean nextButton){}

    @Override
    public void onClick(View v) {
        if(!delayFlag){
            delayFlag = !delayFlag;
            delayOnClick(v);

            if(timer == null){
                timer = new Timer();
            }

            // re-enable clicks after the delay
            task = new TimerTask() {

                @Override
                public void run() {
                    delayFlag = !delayFlag;
                }
            };

            // One Timer is reused across clicks, and each accepted click schedules a fresh task.
            timer.schedule(task, 2000L);
        }
    }
}
