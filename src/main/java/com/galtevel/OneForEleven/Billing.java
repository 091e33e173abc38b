/*
 * Wraps the Google Play In-app Billing version 3 service for the activity, keeping all state in
 * static fields. init binds to the Play Store billing service, and mService becomes usable only
 * after onServiceConnected fires. DetailItem asks for prices of a list of product ids, and Buy
 * starts the purchase screen with request code 1001. onActivityResultForBilling matches that code,
 * consumes the purchase and passes the purchase data and signature to MainActivity as JSON. When
 * Buy gets no purchase intent, AlreadyPurchaseItems consumes the first owned item and reports it
 * the same way.
 */
package com.galtevel.OneForEleven;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Billing{
	

	/**
	 * Null until the bind completes and again after a disconnect; the billing calls below then
	 * throw NullPointerException, which their catch blocks print and swallow.
	 */
	private static IInAppBillingService mService;
	private static MainActivity mMainActivity;
	private static ServiceConnection mServiceConn;
	private static String TAG = "1411_Billing";
	/**
	 * Every member used is static, so this instance carries no state of its own.
	 */
	private static Billing instance = new Billing();
	private static Context mContext;
	
	public static Billing getInstance() {
		return instance;
		}	
	
   /**
    * Must run before any billing call; binding is asynchronous, so calls made right after init may
    * still find mService null.
    */
   public static void init(MainActivity activity, Context context)
	  {
	    Log.d(TAG, "Billing - init");
		mMainActivity = activity;
	    Log.d(TAG, "Billing - mMainActivity");
		mContext = context;
	    Log.d(TAG, "Billing - mContext");

		mServiceConn = new ServiceConnection() {
	       @Override
	       public void onServiceDisconnected(ComponentName name) {
	    	   Log.d(TAG, "onServiceDisconnected");
	           mService = null;
	       }

	       @Override
	       public void onServiceConnected(ComponentName name, 
	          IBinder service) {
	    	   Log.d(TAG, "onServiceConnected");
	           mService = IInAppBillingService.Stub.asInterface(service);	       
	           Log.d(TAG, "Billing - mService");
	       }
	   };

	   // From Android 5 on, binding with an implicit service intent throws, so the package is set
	   // explicitly.
	   Intent serviceIntent = 
	          new Intent("com.android.vending.billing.InAppBillingService.BIND");
	    serviceIntent.setPackage("com.android.vending");
	    mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	    Log.d(TAG, "Billing - bindService");
	  }
   
    /**
     * Unbinds only if init created a connection; mContext is the same context that bound it.
     */
    public static void OnDestroyForBilling()
	  {
		Log.d(TAG, "Billing - OnDestroyForBilling");
		
	    if (mServiceConn != null)
	      mContext.unbindService(mServiceConn);
	  }
    
    /**
     * Reads only the first page of owned in-app items; the continuation token is logged but not
     * followed. Only index 0 is consumed, so with two owned items the second stays owned until a
     * later call.
     */
    public static void AlreadyPurchaseItems()
    {
    	Log.d(TAG, "Billing - AlreadyPurchaseItems");
    	
    	try
    	{    	
    		Bundle ownedItems = mService.getPurchases(3, mMainActivity.getPackageName(), "inapp", null);

    		int response = ownedItems.getInt("RESPONSE_CODE");
    		Log.d(TAG, String.format("Billing - response : %d", response));
    		
    		if (response == 0) {
    			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    			ArrayList<String> itemDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    			ArrayList<String> signatureDataList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
    			String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
    			// Sized to the whole list, but only index 0 is ever filled.
    			String[] tokens = new String[purchaseDataList.size()];
    			
    			Log.d(TAG, String.format("Billing - purchaseDataList.size() : %d", purchaseDataList.size()));
    			Log.d(TAG, String.format("Billing - itemDataList.size() : %d", itemDataList.size()));
    			Log.d(TAG, String.format("Billing - signatureDataList.size() : %d", signatureDataList.size()));
    			Log.d(TAG, String.format("Billing - continuationToken : %s", continuationToken));
    			
    			// An empty token means nothing is owned, and the length check below then skips the
    			// consume call.
    			String SelectToken = "";
    			int iSelectItem = -1;
    			// only the first owned item is handled
    			int i = 0;
    			if (i < purchaseDataList.size()) {
    				String purchaseData = purchaseDataList.get(i);
    				JSONObject jo = new JSONObject(purchaseData);
    				tokens[i] = jo.getString("purchaseToken");
    				Log.d(TAG, String.format("Billing - tokens[i] : %s", tokens[i]));   				

    				Log.d(TAG, String.format("Billing - tokens : %s", tokens.toString()));
    				
    				SelectToken = tokens[i];
    				iSelectItem = i;
    			}
    			
    			
                try
                {
                	Log.d(TAG, String.format("Billing - SelectToken : %s", SelectToken));
                	
                	if (SelectToken.length() > 0)
                	{
                		Log.d(TAG, String.format("Billing - consumePurchase"));
                		
                    	// A result of 0 means consumed, so the item can be bought again; any other
                    	// value leaves it owned and nothing is reported.
                    	int iResult = mService.consumePurchase(3, mMainActivity.getPackageName(), SelectToken);
                    	if (iResult == 0){
                    		Log.d(TAG, "Billing - consumePurchase Success!");
                   
                    		Log.d(TAG, String.format("iSelectItem : %d",iSelectItem));
                    		
                    		if(iSelectItem >= 0)
                    		{
                    	   		JSONObject jsonSUM = new JSONObject();
                    
                    	    	// The purchase data and signature lists are parallel, so the same
                    	    	// index picks the matching pair.
                    	    	jsonSUM.put("PURCHASE_1411", purchaseDataList.get(iSelectItem));
                    	    	jsonSUM.put("SIGNATURE_1411", signatureDataList.get(iSelectItem));
                    	    	
                    	    	Log.d(TAG,jsonSUM.toString());
                    	    	
                    	    	mMainActivity.sendItemBuyResultToUnity(jsonSUM.toString());
                    		}
                    	}
                	}
                }catch(Exception e)
                {
                	e.printStackTrace();
                }

    		}
    		
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * itemList must be a JSON array of id strings, such as ["gem10","gem50"]. Each element becomes
     * a SKU, and the result sent to MainActivity maps productId to the price string, such as
     * {"gem10":"$0.99"}.
     */
    public static void DetailItem(String itemList)
    {
	  try {
		  Log.d(TAG, "Billing - DetailItem - inapp");
    	
      JSONArray jsonItemList = new JSONArray(itemList); 
      ArrayList<String> skuList = new ArrayList<String> ();
 
      for(int i = 0; i < jsonItemList.length(); i++ )
      {
    	  String str = jsonItemList.getString(i);
    	  Log.d(TAG, "Billing - DetailItem - jsonItemList : " + str);
    	  skuList.add(str);
      }
      
      Bundle querySkus = new Bundle();
      querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
      
      Log.d(TAG,"mServiceConn : " + (mServiceConn == null));
      Log.d(TAG,"mService : " + (mService == null));
      Log.d(TAG,"mMainActivity.getPackageName() : " + mMainActivity.getPackageName());
      Log.d(TAG,"querySkus : " + querySkus.size());
    
      // Any exception here or in the parsing, including a null mService before binding, is caught
      // below and nothing is sent.
      Bundle skuDetails = mService.getSkuDetails(3, mMainActivity.getPackageName(), "inapp", querySkus);
       
      int response = skuDetails.getInt("RESPONSE_CODE");
      // A non-zero code is only logged; MainActivity gets no reply in that case.
      if (response == 0) {
          Log.d(TAG, "DetailItem - response == 0");
          
          ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
          JSONArray jsonItemListResult = new JSONArray();
          JSONObject jsonProductList = new JSONObject();
           
          for (String thisResponse : responseList) {

              JSONObject object = new JSONObject(thisResponse);
              String sku = object.getString("productId");	
              String price = object.getString("price");

        	  JSONObject jsonProduct = new JSONObject();
        	  jsonProduct.put(sku,price);
        	  jsonItemListResult.put(jsonProduct);

        	  // Keyed by productId, so a SKU listed twice ends up as a single entry; the array
        	  // built alongside is only logged.
        	  jsonProductList.put(sku,price);
             
              Log.d(TAG, sku + " " + price);
          }
          
          Log.d(TAG,jsonItemListResult.toString());
          
          mMainActivity.sendDetailItemResultToUnity(jsonProductList.toString());            
        } 
      else {
          Log.d(TAG, "DetailItem - response != 0");
      }
    }catch(Exception e)
    {
    	e.printStackTrace();
    }
    }
    
    /**
     * Whether the purchase screen opens depends on whether BUY_INTENT is present, not on the
     * response code, which is only logged. With no intent, as when the item is already owned,
     * AlreadyPurchaseItems consumes and reports the owned item instead.
     */
    public static void Buy(String id_item) {

    	 try
    	 {
    		 Log.d(TAG, "Billing - Buy - inapp");
    		 
    		 Bundle buyIntentBundle;
    		 
    		 buyIntentBundle = mService.getBuyIntent(3, mMainActivity.getPackageName(),
    				 id_item, "inapp", "test");
    		
    		 int iResponseCode = buyIntentBundle.getInt("RESPONSE_CODE");
    		 
    		 Log.d(TAG, String.format("iResponseCode : %d", iResponseCode));
    		 
    		 // Reads the same code as the line above, but through the helper that also accepts a
    		 // Long or a missing value.
    		 int iResponse = getResponseCodeFromBundle(buyIntentBundle);

    		 Log.d(TAG, String.format("buyIntentBundle - %d", iResponse));
    		 
    		 PendingIntent pendingIntent = buyIntentBundle
    				 .getParcelable("BUY_INTENT");
    		 if (pendingIntent != null){
    			 Log.d(TAG, "pendingIntent != null");
	        
    			 // Request code 1001 is the value onActivityResultForBilling checks; the fill-in
    			 // intent is empty and all flag arguments are 0.
    			 mMainActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 
    					 1001, new Intent(), 
    					 Integer.valueOf(0).intValue(), 
    					 Integer.valueOf(0).intValue(), 
    					 Integer.valueOf(0).intValue());
    		 }
    		 else
    		 {    
      			 AlreadyPurchaseItems();
    			 
    			 Log.d(TAG, "pendingIntent == null");
    		 }
    	 }catch(Exception e)
    	 {
    		 e.printStackTrace();
    	 }
	}
    
    /**
     * A missing code counts as 0 (OK), and an Integer or Long is returned, the Long narrowed by
     * cast. Any other type throws RuntimeException, which Buy's catch block swallows.
     */
    static int getResponseCodeFromBundle(Bundle b) {
        Object o = b.get("RESPONSE_CODE");
        if (o == null) {
            Log.d(TAG, "Bundle with null response code, assuming OK (known issue)");
            return 0;
        } else if (o instanceof Integer) {
            return ((Integer)o).intValue();
        } else if (o instanceof Long) {
            return (int)((Long)o).longValue();
        }
        else {
            Log.d(TAG, "Unexpected type for bundle response code.");
            Log.d(TAG, o.getClass().getName());
            throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
        }
    }
    
    /**
     * Handles only request code 1001 from Buy. For that code, data must be non-null, since the
     * extras are read before any check. A missing RESPONSE_CODE extra defaults to 0.
     */
    public static void 	onActivityResultForBilling(int requestCode, int resultCode, Intent data)
    {
    	Log.d(TAG, "Billing - onActivityResultForBilling");
    	
    	if(requestCode == 1001)
    	{
	   		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
	   		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	   		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
	   		
	   		if(resultCode == mMainActivity.RESULT_OK)
	   		{
	   	        // The purchase is consumed at once so the item can be bought again. It is reported
	   	        // with the same two keys AlreadyPurchaseItems uses, so the receiver handles both
	   	        // paths alike.
	   	        if (responseCode == 0) 
	   	        {
	   	            //JSONObject을 생성
	   	            try {
	   	                JSONObject jo = new JSONObject(purchaseData);
	   	                //purchaseToken 추출
	   	                String PurchaseToken = jo.getString("purchaseToken");
	   	                //소비
	   	                int iResult = mService.consumePurchase(3, mMainActivity.getPackageName(), PurchaseToken);
	   	                
	   	                // On a non-zero result nothing is sent and the purchase stays owned; a
	   	                // later Buy that gets no intent picks it up through AlreadyPurchaseItems.
	   	                if (iResult == 0){
	   	                    Log.d(TAG, "Billing - consumePurchase Success!");
	   	                    
	   	                	JSONObject jsonSUM = new JSONObject();
	   	                	
	   	                	jsonSUM.put("PURCHASE_1411", purchaseData);
	   	                	jsonSUM.put("SIGNATURE_1411", dataSignature);
	   	                	
	   	                	Log.d(TAG,jsonSUM.toString());
	   	                	
	   	                	mMainActivity.sendItemBuyResultToUnity(jsonSUM.toString());
	   	                }
	   	            
	   	            } catch (Exception e) {
	   	                e.printStackTrace();
	   	            }
	   	            
	   	        }
	   	        else {
	   	        	Log.d(TAG, "responseCode != 0");
	   	        	
	   	    		Log.d(TAG, String.format("purchaseData : %s", purchaseData));
	   	    		Log.d(TAG, String.format("dataSignature : %s", dataSignature));
	   	    		
	   	        }
	   	    } else {
	   	    	// A cancelled or failed purchase is only logged; MainActivity is not told.
	   	    	Log.d(TAG, "resultCode != mMainActivity.RESULT_OK");
	   	    	Log.d(TAG, String.format("resultCode : %d", resultCode));
	   	    	Log.d(TAG, String.format("purchaseData : %s", purchaseData));
	   	    	Log.d(TAG, String.format("dataSignature : %s", dataSignature));
	   	    }
    	}
	}
}
