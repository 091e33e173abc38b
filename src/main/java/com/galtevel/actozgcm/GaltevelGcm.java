/*
 * Stores push settings and the app's launch target through the Utils singleton. setGcmData saves
 * the GID and push type, then asks GCMUtils to register only if Utils reports no registration yet;
 * setPackageName records the activity that GaltevelNotiActivity later launches.
 */
package com.galtevel.actozgcm;

import android.content.Context;
import android.util.Log;

import com.galtevel.core.common.Utils;

public class GaltevelGcm 
{	
	public void setGcmData(Context context, String GID,	String pushType) 
	{	
		// A null context skips all saving and registration.
		if(context != null)
		{
			try 
			{
				Utils.getInstance().saveGID(context, GID);
				Utils.getInstance().savePushType(context, pushType);
				
				if(Utils.getInstance().loadIsRegistered(context))
				{
					Log.d("pns", "pns registered");
				}
				else
				{
					Log.d("pns", "pns not registered");
					GCMUtils gcm = new GCMUtils();
					gcm.getGcmRegId(context);
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public void setPackageName(Context context, String packageName,	String mainClassName) 
	{
		Utils.getInstance().savePackageName(context, packageName);
		Utils.getInstance().saveMainClassName(context, mainClassName);
	}
}
