/*
 * Registers a device push id with the push server. registerPushId packs the GID, push type and
 * push id into one JSON object and the target URL into another, then starts AsyncGcmPost, which
 * sends them as a form POST off the UI thread and maps the HTTP outcome to an integer code. Only
 * success is acted on: onPostExecute writes a log line, and nothing is returned to the caller.
 */
package com.galtevel.actozgcm.network;

import android.os.AsyncTask;
import android.util.Log;

import com.galtevel.core.common.CoreConstants;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GcmClientUtils {
    private final int RESULT_SUCCESS = 0;
    /**
     * Returned when the request times out; any other exception leaves the result at -1.
     */
    private final int RESULT_SocketTimeoutException = 9000;

    private int requestType = -1;
    private final int REGISTER_PUSHID = 109;

    /**
     * Built from the push base URL in CoreConstants plus a fixed path.
     */
    private final String pnsUrl=CoreConstants.BaseURL.PUSH_URL + "/game/act0001/push/user";

    public GcmClientUtils(){

    }

    public void registerPushId(String GID,String pushType,String pushId){
        Log.d("AuthClientUtils", "registerPushId(" + GID +", "+ pushType +", " + pushId + ")");
        requestType = REGISTER_PUSHID;
        JSONObject jsonObj = new JSONObject();
        JSONObject urlObj = new JSONObject();
        String url;

        try {
            url = pnsUrl;
            urlObj.put("url", url);

            jsonObj.put("GID", GID);
            jsonObj.put("pushType", pushType);
            jsonObj.put("pushId", pushId);

            // execute returns at once; the outcome is only logged later in onPostExecute, so the
            // caller gets no result here.
            new AsyncGcmPost().execute(jsonObj, urlObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class AsyncGcmPost extends AsyncTask<JSONObject, Void, Integer>{
        // jsonObj[0] holds the form values, jsonObj[1] holds the target url
        @Override
        protected Integer doInBackground(JSONObject... jsonObj) {

            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            int result = -1;

            try {
                 String GID = "";
                 String pushType = "";
                 String pushId = "";

                // A missing key becomes an empty form value, so all three fields are always sent.
                if(jsonObj[0].has("GID")){
                    GID = jsonObj[0].optString("GID", "");
                }

                if(jsonObj[0].has("pushType")){
                    pushType = jsonObj[0].optString("pushType", "");
                }

                if(jsonObj[0].has("pushId")){
                    pushId = jsonObj[0].optString("pushId", "");
                }

                String strUrl = jsonObj[1].getString("url");
                HttpPost httppost = new HttpPost(strUrl);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            
                nameValuePairs.add(new BasicNameValuePair("GID", GID));
                nameValuePairs.add(new BasicNameValuePair("pushType", pushType));
                nameValuePairs.add(new BasicNameValuePair("pushId", pushId));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs) );
                response = httpclient.execute(httppost);

                int statusCode = response.getStatusLine().getStatusCode();
                Log.d("post", "status : " + statusCode);

                // Only 204 No Content counts as success, so a 200 reply is returned as 200 and is
                // not logged as registered.
                if(statusCode == HttpStatus.SC_NO_CONTENT){
                    result = RESULT_SUCCESS;
                }
                else{
                    result = statusCode;
                }

                return result;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return RESULT_SocketTimeoutException;
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return result;

        }
    
        @Override
        protected void onPostExecute(Integer result){
            try {
                if(result.intValue() == RESULT_SUCCESS){
                    Log.d("SUCCESS", "PNSID REGISTED");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
