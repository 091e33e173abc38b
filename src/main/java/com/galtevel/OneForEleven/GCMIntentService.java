/*
 * Receives Google Cloud Messaging callbacks for the game. onMessage takes the "message" extra and
 * sends it to Unity when the app is in front, or posts a system notification that opens
 * MainActivity when it is not. A message without that extra goes to GCMUtils as a whole intent.
 * getSoundUri copies a bundled sound out of the assets so the notification can refer to it by file
 * Uri. isRunningProcess makes the foreground decision, and registration is handed to GCMUtils.
 */
package com.galtevel.OneForEleven;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galtevel.actozgcm.GCMUtils;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

  private static final String tag = "GCMIntentService";
  static int i = 0;
  private static final String PROJECT_ID = "YOUR_GCM_PROJECT_ID";     
  
  /**
   * Android creates the service through this no-argument constructor; it passes PROJECT_ID to the
   * base class as the sender id.
   */
  public GCMIntentService() {
    this(PROJECT_ID);
  }

  public GCMIntentService(String project_id) {
    super(project_id);
  }

  @Override
  protected void onError(Context context, String errorId) {

    UnityPlayer.UnitySendMessage( "YYYY", "cbLog", "onError");

    Log.d(tag, "on_error. errorId : "  + errorId);
  }

  @Override
  protected void onMessage(Context context, Intent intent) {
	  
	  // The package name argument is not read by isRunningProcess, which compares against this
	  // context's own package.
	  boolean appInFront = isRunningProcess(this,"com.galtevel.OneForEleven");

	  Log.d("메세지 번역중","메세지 번역중");
	  
    String strMessage = "";
    Bundle b = intent.getExtras();
    // Every extra is logged, but only the value under "message" is kept.
    Iterator<String> iterator = b.keySet().iterator();
    while(iterator.hasNext()) {

      String key = iterator.next();
      String value = b.get(key).toString();      

      Log.d(tag, "onMessage. "  + key + " : " + value); 
	            
      //유니티에서 푸시 키값을 받았을때 사용할 문자열
      if(key.equals("message"))
        strMessage = value;
    }


    // An empty result means the push had no "message" extra or an empty one. Such pushes are
    // handled entirely by GCMUtils, using the device language and the MainActivity class name
    // built from the package.
    if(strMessage == null || strMessage.equals(""))
    {
        CLog.i();
        
        String packageName = context.getPackageName();
        String mainClassName = packageName + ".MainActivity";
        
        GCMUtils gcm = new GCMUtils(context,Common.getLanguageName(context),packageName,mainClassName);
        gcm.onMessage(context, intent);
        
        return;
    }

    

    if(appInFront)///////////어플 실행중일 경우 Unity로 메세지를 보냅니다
    {
	Log.d("유니티로 보냅니다","유니티로 보냅니다");
      UnityPlayer.UnitySendMessage("AndroidManagerHMC", "cbRecvMessage", strMessage);    	
    } 
    else ///////////어플 실행중일 경우가 아닐경우, notification을 보냅니다.
    { 
	Log.d("네이티브 알림으로 보냅니다","네이티브 알림으로 보냅니다");
      
      NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

      Resources res = this.getResources();
      // Request code 0 and flags 0 make every notification reuse the same PendingIntent to
      // MainActivity.
      PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
      Notification nb;
         
      Log.d(tag, String.format("Build.VERSION.SDK_INT : %d name %s",Build.VERSION.SDK_INT,getApplication().getPackageName() ));
      // Below API 16 the compat builder is used.
      // The vibration pattern waits 50 ms, vibrates 250, pauses 250, then vibrates 1000.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
          nb = new NotificationCompat.Builder(getApplicationContext())
                                .setContentTitle("One For Eleven")
                                .setContentText(strMessage)
                                .setSmallIcon(res.getIdentifier("notification_icon", "drawable",getApplication().getPackageName()))
                                .setSound(this.getSoundUri(getApplicationContext()), AudioManager.STREAM_NOTIFICATION) 
                                .setTicker("New Message has arrived")
                                .setAutoCancel(true)
                                .setVibrate(new long[]{50,250,250,1000})
                                .setContentIntent(pIntent).build();          
        } else {            
            nb = new Notification.Builder(getApplicationContext())
                                .setContentTitle("One For Eleven")
                                .setContentText(strMessage)
                                .setSmallIcon(res.getIdentifier("notification_icon", "drawable",getApplication().getPackageName()))
                                .setSound(this.getSoundUri(getApplicationContext()) ) 
                                .setTicker("New Message has arrived")
                                .setAutoCancel(true)
                                .setVibrate(new long[]{50,250,250,1000})
                                .setContentIntent(pIntent).build();

        }

              
      // Id 0 means each new notification replaces the one shown before instead of stacking.
      notificationManager.notify(0, nb);
   
    }
  }
  
  /**
   * Copies the asset into the app's external files directory on every call, overwriting the
   * previous copy, and returns a file Uri to it for the notification sound.
   */
  private Uri getSoundUri(Context context) {
      String filename = "effect_whistle_twice.mp3";
      
      
      File outFile = null;
      try {

          // assets에 존재하는 File을 불러옵니다.
          InputStream in = context.getAssets().open(filename);

          // assets에서 불러온 파일을 app의 외부 파일 디렉터리에 저장합니다.
          // File객체를 생성합니다.
          outFile = new File(getExternalFilesDir(null), filename);

          // file을 복사하기위해 FileOutputStream을 생성합니다
          OutputStream out = new FileOutputStream(outFile);

          // file을 복사합니다.
          copyFile(in, out);
          in.close();
          out.flush();
          out.close();
      } catch (IOException e) {
          e.printStackTrace();
      }

      return Uri.fromFile(outFile);
  }

  /**
   * 사운드 파일 복사 함수
   * @param in
   * @param out
   * @throws IOException
   */
  private void copyFile(InputStream in, OutputStream out) throws IOException {
      // Copies in 1024-byte chunks until read returns -1. Only read bytes are written, so a
      // 2500-byte file goes out as 1024, 1024 and 452.
      byte[] buffer = new byte[1024];
      int read = 0;
      while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
      }
  }    

  /**
   * The player is fresh, so the isPlaying branch is not taken. The player releases itself when
   * playback completes, and the catch releases it on any failure.
   */
  public void playPushAlarm(Context context){
      MediaPlayer m = new MediaPlayer();
      try {
           if (m.isPlaying()) {
                  m.stop();
                  m.release();
                  m = new MediaPlayer();
            }
            // openFd works only on assets stored uncompressed in the package; otherwise it throws
            // and the catch releases the player.
            AssetFileDescriptor descriptor = context.getAssets().openFd("effect_whistle_twice.mp3");
            m.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            m.prepare();
            m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            m.start();

      } catch (Exception e) {
          e.printStackTrace();
          m.release();
      }        
 }
     

  @Override  
  protected void onRegistered(Context context, String regId) {
	Log.d("EEEEEEEEEEEEEEEE","TTTTTTTTTTTT");	
    UnityPlayer.UnitySendMessage( "YYYY", "cbLog", "onRegistered");
    Log.d(tag, "onRegistered. regId : "  + regId);
    // Uses the no-argument GCMUtils constructor, unlike the four-argument one used for pushes
    // without a message.
    GCMUtils gcm = new GCMUtils();
    gcm.onRegistered(context, regId);
  }

  @Override
  protected void onUnregistered(Context context, String regId) {

    UnityPlayer.UnitySendMessage( "YYYY", "cbLog", "onUnregistered");

    Log.d(tag, "onUnregistered. regId : "  + regId); 
  }

  public static boolean isRunningProcess(Context context, String packageName)
  {
	  ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	  // Only the top task is inspected. The app counts as running when that task's top activity
	  // belongs to this context's package and this process is in the foreground.
	  List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
	  if (!task.isEmpty()) {
	  ComponentName topActivity = task.get(0).topActivity;
	  if(!topActivity.getPackageName().equals(context.getPackageName()))
		{
		  return false;
		}
	 else
		{
		  // Since Android 5 the list holds the app's own task even while it is in the background.
		  ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		  // Fills info for the calling process, so the importance checked is this app's own.
		  ActivityManager.getMyMemoryState(info);
		  return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
	 
	  }
	  // An empty task list means the app has no task in front, so the message goes to a notification.
	  return false;
	  
	  }
}
