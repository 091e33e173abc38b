/*
 * Accepts at most one click per two-second window: it tints a clicked ImageView for 100 ms, calls
 * delayOnClick 200 ms after the click, and a Timer clears the flag after 2000 ms.
 */
package com.galtevel.sso.common;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public abstract class DelayOnClickListenerWithMask implements View.OnClickListener{
	
	/**
	 * Volatile because the Timer thread resets it while the UI thread reads it.
	 */
	private volatile boolean delayFlag = false;
	private Timer timer;
	private TimerTask task;
	
	@Override
	public void onClick(final View v){
		// Clicks arriving while the flag is set are dropped.
		if(!delayFlag){
			delayFlag = !delayFlag;
			if(v instanceof ImageView){
				ImageView imgView = (ImageView)v;
				imgView.setColorFilter(0xff33b5e5, PorterDuff.Mode.MULTIPLY);
			}
			v.postDelayed(new Runnable(){
		         public void run(){
		        	 if(v instanceof ImageView){
		        		 ImageView imgView = (ImageView)v;
		        		 imgView.setColorFilter(null);
		        	 }
		         }
			}, 100);
			v.postDelayed(new Runnable(){
		         public void run(){
		        	 delayOnClick(v);
		         }
			}, 200);
			// re-enable clicks after two seconds
			if(timer == null){
		        this.timer = new Timer();
		    }
		    this.task = new TimerTask(){
		    	public void run(){
		    		// Runs on the Timer thread, not the UI thread; the thread ends with this task.
		    		timer.cancel();
		    		// Nulling the timer makes the next accepted click create a fresh one, since a
		    		// cancelled Timer cannot schedule again.
		    		timer = null;
		    		delayFlag = !delayFlag;
		    	}
		    };
		    this.timer.schedule(task, 2000);
			
		}
	}
	
	public abstract void delayOnClick(View v);
	public void delayOnClick(View v, boolean nextButton){
	}
}
