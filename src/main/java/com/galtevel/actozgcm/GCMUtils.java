/*
 * Handles push messages for the app. Registration comes first: getGcmRegId loads or requests a
 * device id, and onRegistered stores it and reports it once to the game server through
 * GcmClientUtils. Each incoming message goes through onMessage, which copies the intent extras
 * into the instance fields and then builds one status-bar notification. Depending on the popup
 * flag and the screen state, it also shows a toast or starts GaltevelNotiActivity. The package and
 * main class names saved by the four-argument constructor become the notification's launch target
 * when the link is not custom.
 */
package com.galtevel.actozgcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.galtevel.OneForEleven.R;
import com.galtevel.actozgcm.common.Common;
import com.galtevel.actozgcm.common.CustomToast;
import com.galtevel.core.common.Utils;
import com.galtevel.actozgcm.network.GcmClientUtils;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

public class GCMUtils {
    
    /**
     * Incoming extra names are compared with these keys ignoring case, so an extra named "icon" or
     * "ICON" also fills the icon field.
     */
    private final String kICON = "Icon";
    private final String kLINKURL = "LinkUrl";
    private final String kISCUSTOMLINK = "IsCustomLink";
    private final String kFCONTENT = "FContent";
    private final String kIMAGE = "Image";
    private final String kFROM = "from";
    private final String kGAMENAME = "GameName";
    private final String kISSHOWFRONTPOPUP = "IsShowFrontPopup";
    private final String kPROMOTIONCOPY = "PromotionCopy";
    private final String kCOLLAPSEKEY = "collapse_key";
    private final String kUSEBIGPICTURE  = "UseBigPicture";
    private final String kFTITLE = "FTitle";

    private final String SenderID = "YOUR_GCM_SENDER_ID";
    
    /**
     * Parsed message fields live on the instance and keep their last value, so a message that
     * omits a key reuses whatever an earlier message on the same instance set.
     */
    private String icon = "";
    private String linkUrl = "";
    boolean isCustomLink = false;
    private String fContent = "";
    private String image = "";
    private String from = "";
    private String gameName = "";
    private boolean isShowFrontPopup = false;
    private String promotionCopy = "";
    private String collapse_key = "";
    private boolean useBigPicture = false;
    private String fTitle = "";
    
    
    public GCMUtils() {
        super();
    }
    
    /**
     * Saves the language and the launch target through the shared helpers, where later
     * notifications read them back; the no-argument constructor skips this and relies on values
     * saved before.
     */
    public GCMUtils(Context context, String languageName, String packageName, String mainClassName) {
        Common.setLanguageName(context, languageName);
        setPackageName(context, packageName, mainClassName);
    }
    
    private void setPackageName(Context context, String packageName, String mainClassName) {
        Utils.getInstance().savePackageName(context, packageName);
        Utils.getInstance().saveMainClassName(context, mainClassName);
    }
    
    /**
     * The registrar's device and manifest checks run before the stored id is read.
     */
    public String getGcmRegId(Context context) {
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
        final String regId = GCMRegistrar.getRegistrationId(context);
        // An empty stored id starts a registration, and the value read right after it is whatever
        // the registrar holds at that moment.
        if ("".equals(regId)) {
            GCMRegistrar.register(context, SenderID);
            String newRegId = GCMRegistrar.getRegistrationId(context);
            Log.d("GCM", "NEW GCM ===================== \n" + newRegId);
            return newRegId;
        } else {
            Log.d("GCM", "LOAD GCM ===================== \n" + regId);
            return regId;
        }
    }
    
    /**
     * The id is saved on every call, but it is sent to the server only while the stored registered
     * flag is false.
     */
    public void onRegistered(final Context context, final String pnsID) {
        Utils.getInstance().savePnsID(context, pnsID);
        boolean isRegistered = Utils.getInstance().loadIsRegistered(context); 
        if (!isRegistered) {
            String gid = Utils.getInstance().loadGID(context);
            String pType = Utils.getInstance().loadPushType(context);
            GcmClientUtils gcmClient = new GcmClientUtils();
            gcmClient.registerPushId(gid, pType, pnsID);
            // The flag is set only after registerPushId returns, so if that call throws, the next
            // onRegistered tries the server again.
            Utils.getInstance().saveIsRegistered(context, true);
        }
    }
    
    
    /**
     * Parses the message, posts the notification, then optionally shows the front popup; all of
     * this runs on the calling thread, including the image downloads.
     */
    public void onMessage(Context context, Intent intent) {
        long currentTime = System.currentTimeMillis();
        // Ignore messages arriving within 5 seconds of the previous one
        if (currentTime >= Common.getPromotionTime(context) + 5000) {
            // The new time is stored before parsing. Example: if the last accepted message came at
            // 10000 ms, one at 14000 ms is dropped and one at 15000 ms is handled.
            Common.setPromotionTime(context, currentTime);
            getDataFromIntent(context, intent);
            // Notification.Builder.build() and BigPictureStyle exist from API 16. Older versions
            // use the Notification constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                makeNotificationJellyBean(context);
            } else {
                makeNotification(context);
            }
            if (isShowFrontPopup) {
                if (isScreenOn(context)) {
                    Log.e("LSG", "showToast");
                    // The icon is downloaded on the current thread, and only the finished toast is
                    // handed to the main thread.
                    showToast(context, getBitmapFromUrl(icon));                 
                } else {
                    Log.e("LSG", "showToast false");
                    // With the screen off, the message goes to GaltevelNotiActivity with every parsed
                    // field as an extra.
                    Intent notiIntent = getNotificationIntent(context);
                    context.startActivity(notiIntent);
                }
            }
        }
    }
    
    /**
     * Posting to the main looper lets the toast run from whatever thread onMessage is called on;
     * gameName and promotionCopy are read when the runnable runs.
     */
    private void showToast(final Context context, final Bitmap bitmap) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeText(context, gameName + "\n" + promotionCopy, bitmap);
            }
        });
    }
    
    private void makeNotification(Context context) {
        
        try {
            getBitmapFromUrl(icon);
            
            NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            Intent notiIntent = null;
            // A custom link opens linkUrl in whatever activity handles ACTION_VIEW for that URI;
            // otherwise the saved main activity of the app is launched.
            if (isCustomLink) {
                Uri uri = Uri.parse(linkUrl);
                notiIntent = new Intent(Intent.ACTION_VIEW, uri);
                notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                notiIntent = new Intent(Intent.ACTION_VIEW);
                String packageName = Utils.getInstance().loadPackageName(context);
                String mainClassName = Utils.getInstance().loadMainClassName(context);
                notiIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notiIntent.setComponent(new ComponentName(packageName, mainClassName));
            }
            // Request code 0 and flags 0 are used for every message, so all notifications share
            // the same PendingIntent identity.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notiIntent, 0);

            // The ticker and body both use promotionCopy, and the title is gameName.
            Notification noti = new Notification(R.drawable.notification_icon, promotionCopy, System.currentTimeMillis());
            noti.defaults |= Notification.DEFAULT_VIBRATE;
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
            noti.setLatestEventInfo(context, gameName, promotionCopy, contentIntent);
            
            // The fixed id 9999 makes each new promotion replace the previous notification instead
            // of stacking.
            notiManager.notify(9999, noti);
        } catch (Exception e) {
            // Any failure is only printed, so onMessage goes on to the popup step even when no
            // notification was posted.
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void makeNotificationJellyBean(Context context) {
        try {
            // Both images are fetched over the network before building; a failed download gives a
            // null bitmap, which the builder receives as is.
            Bitmap bmIcon = getBitmapFromUrl(icon);
            Bitmap bmBigPicture = getBitmapFromUrl(image);
            
            NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            Intent notiIntent = null;
            if (isCustomLink) {
                Uri uri = Uri.parse(linkUrl);
                notiIntent = new Intent(Intent.ACTION_VIEW, uri);
                notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                notiIntent = new Intent(Intent.ACTION_VIEW);
                String packageName = Utils.getInstance().loadPackageName(context);
                String mainClassName = Utils.getInstance().loadMainClassName(context);
                notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notiIntent.setComponent(new ComponentName(packageName, mainClassName));
            }
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notiIntent, 0);
            
            Notification noti;
            // The big-picture style shows image when expanded, while the plain style shows icon as
            // the large icon.
            if (useBigPicture) {
                noti = new Notification.BigPictureStyle(
                        new Notification.Builder(context)
                        .setContentTitle(gameName)
                        .setContentText(promotionCopy)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setTicker(promotionCopy))
                        .bigPicture(bmBigPicture)
                        .setBigContentTitle(gameName)
                        .setSummaryText(promotionCopy)
                        .build();
            } else {
                noti = new Notification.Builder(context)
                        .setContentTitle(gameName)
                        .setContentText(promotionCopy)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setLargeIcon(bmIcon)
                        .setTicker(promotionCopy)
                        .build();
            }
            
            noti.defaults |= Notification.DEFAULT_VIBRATE;
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
            // Called after build, this sets the title, the text and the content intent, which the
            // builder chain does not set.
            noti.setLatestEventInfo(context, gameName, promotionCopy, contentIntent);
            
            notiManager.notify(9999, noti);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Chooses between the toast (screen on) and launching GaltevelNotiActivity (screen off).
     */
    private boolean isScreenOn(Context context) {
        PowerManager pManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        return pManager.isScreenOn();
    }
    
    /**
     * Formats the current 12-hour clock time, for example "PM 03:07" at 3:07 in the afternoon.
     */
    private String getCurrentTime() {
        return (Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM") + " " +
                (String.format("%02d", Calendar.getInstance().get(Calendar.HOUR))) + ":" +
                (String.format("%02d", Calendar.getInstance().get(Calendar.MINUTE)));

    }
    
    /**
     * Expects the intent to carry extras, and every value must be non-null because each one is
     * logged with toString before it is matched.
     */
    private void getDataFromIntent(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Set<String> set = extras.keySet();
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Log.d("Push", "onMessage. " + key + ":" + extras.get(key).toString());

            // Each key is tested against every constant, with no else, so a key updates at most
            // the one field whose name matches it.
            if (kICON.equalsIgnoreCase(key)) {
                icon = extras.getString(key).toString();
            }
            if (kLINKURL.equalsIgnoreCase(key)) {
                linkUrl = extras.getString(key).toString();
            }
            if (kISCUSTOMLINK.equalsIgnoreCase(key)) {
                // The boolean flags are true only for the text "true" in any case: "TRUE" gives
                // true, while "yes" or "1" gives false.
                isCustomLink = "true".equalsIgnoreCase(extras.getString(key).toString());
            }
            if (kFCONTENT.equalsIgnoreCase(key)) {
                fContent = extras.getString(key).toString();
            }
            if (kIMAGE.equalsIgnoreCase(key)) {
                image = extras.getString(key).toString();
            }
            if (kFROM.equalsIgnoreCase(key)) {
                from = extras.getString(key).toString();
            }
            if (kGAMENAME.equalsIgnoreCase(key)) {
                gameName = extras.getString(key).toString();
            }
            if (kISSHOWFRONTPOPUP.equalsIgnoreCase(key)) {
                isShowFrontPopup = "true".equalsIgnoreCase(extras.getString(key).toString());
            }
            if (kPROMOTIONCOPY.equalsIgnoreCase(key)) {
                promotionCopy = extras.getString(key).toString();
            }
            if (kCOLLAPSEKEY.equalsIgnoreCase(key)) {
                collapse_key = extras.getString(key).toString();
            }
            if (kUSEBIGPICTURE.equalsIgnoreCase(key)) {
                useBigPicture = "true".equalsIgnoreCase(extras.getString(key).toString());
            }
            if (kFTITLE.equalsIgnoreCase(key)) {
                fTitle = extras.getString(key).toString();
            }
        }
    }
    
    /**
     * Returns null when anything fails, such as a malformed URL, a network error or an undecodable
     * stream, and it blocks the calling thread for the whole download.
     */
    private Bitmap getBitmapFromUrl(String urlStr) {
        Bitmap bm = null;
        try {
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            // The buffered stream is closed first and the raw stream after it; both closes are
            // skipped if decoding throws.
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return bm;
    }
 
    /**
     * The extra names are the field names the receiving activity reads. SINGLE_TOP reuses an
     * instance already on top; NEW_TASK lets the push service's context start it.
     */
    private Intent getNotificationIntent(Context context) {
        Intent notiIntent = new Intent(context, GaltevelNotiActivity.class);
        notiIntent.putExtra("icon", icon); 
        notiIntent.putExtra("linkUrl", linkUrl); 
        notiIntent.putExtra("isCustomLink", isCustomLink);
        notiIntent.putExtra("fContent", fContent);
        notiIntent.putExtra("image", image);
        notiIntent.putExtra("from", from);
        notiIntent.putExtra("gameName", gameName);
        notiIntent.putExtra("isShowFrontPopup", isShowFrontPopup);
        notiIntent.putExtra("promotionCopy", promotionCopy);
        notiIntent.putExtra("collapse_key", collapse_key);
        notiIntent.putExtra("useBigPicture", useBigPicture);
        notiIntent.putExtra("fTitle", fTitle);
        notiIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return notiIntent;
    }
}
