/*
 * Sends banner promotion requests to a remote service as JSON POSTs and turns the info response
 * into promotion items. Each request method builds a JSON body from the caller's IDs plus device
 * details from StatusUtils. It records the request type and listener in instance fields, then
 * starts a new AsyncJson task with the body and an object holding the endpoint URL. The task posts
 * on a background thread, captures the status and body in a RequestResult, and then hands the
 * outcome to the listener on the main thread. Only info requests keep a listener, so only they
 * report back. getApiResultFromStrResponse parses the response envelope and its Data array into an
 * ApiResult.
 */
package com.galtevel.banner.network;

import android.content.Context;
import android.os.AsyncTask;

import com.galtevel.banner.version.SDK;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.common.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClientUtils {

	/**
	 * Both timeouts are in seconds and are multiplied by 1000 when set on the client, giving 10000
	 * ms each.
	 */
	private static final int ConnTimeOut = 10; // sec;
	private static final int ReadTimeOut = 10; // sec
	private static final int RESULT_OK = 200;
	private static final int RESULT_BAD_REQUEST = 400;
	private static final int RESULT_NOT_FOUND = 404;
    private static final int RESULT_INTERNAL_SERVER_ERROR = 500;
	private static final int RESULT_ERROR = 900;
	/**
	 * Reported to the listener when building the request body throws, before any network call is
	 * made.
	 */
	private static final int RESULT_JSON_ERROR = 901;

    /**
     * Request kinds stored in requestType; onPostExecute parses a 200 response only for
     * REQUEST_PROMOTION_INFO, and the multi view request reuses REQUEST_PROMOTION_VIEW.
     */
    public static int REQUEST_PROMOTION_INFO = 101;
    public static int REQUEST_PROMOTION_VIEW = 102;
    public static int REQUEST_PROMOTION_CLICK = 103;
    public static int REQUEST_BANNER_PROMOTION_CLICK = 104;

	/**
	 * Shared by all instances; each request method appends its endpoint path to it.
	 */
	private static String baseUrl = CoreConstants.BaseURL.BANNER_URL;
	/**
	 * Kind of the latest request started on this instance, read when a task finishes, so
	 * overlapping requests on one instance all see the last value.
	 */
	private int requestType = -1;

    /**
     * Receives the outcome of the latest request; only requestPromotionInfo sets it, and the other
     * request methods clear it.
     */
    private PromotionListener mListener = null;

	public ApiClientUtils() {
	}

    /*****************************************
     *
     *		Request Promotion Info When setting bannerCode
     *		GID : gameID
     *		BT : bannerType
     *		IT : imageType
     *		MID : marketID
     *		CC : country
     *		UK : userKey
     *		PFID : platformID
     *		DID : deviceID
     *		UID : uuid
     *		MF : manufacturer
     *		M : model
     *		OS : os
     *		OSV : osversion
     *
     *****************************************/
	public void requestPromotionInfo(Context context, PromotionListener listener,
			String pUserKey, String pBannerCode, String pBannerType, String pImageType,
										int pGameID, int pPlatformID, int pMarketID) {

        // Both fields must be set before the task starts, because onPostExecute reads them when
        // the request completes.
        requestType = REQUEST_PROMOTION_INFO;
        mListener = listener;

		JSONObject jsonObj = new JSONObject();
		JSONObject urlObj = new JSONObject();

		try {
			String url = baseUrl + "/Promotion/Info";
			urlObj.put("url", url);

            StatusUtils sUtil = new StatusUtils(context);

            jsonObj.put("GID", String.valueOf(pGameID));

            // A non-empty banner code overrides pBannerType with its second underscore-separated
            // part, so "abc_full_1" gives "full". A code with no underscore throws an index error
            // that is caught, and pBannerType is left unchanged.
            if (pBannerCode != null) {
                if (!"".equals(pBannerCode)) {
                    try{
                        pBannerType = pBannerCode.split("_")[1];
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            jsonObj.put("BT", pBannerType);
            jsonObj.put("IT", pImageType);
            jsonObj.put("MID", String.valueOf(pMarketID));
            // Device fields come from a fresh StatusUtils for this context, and every request
            // method sends the same set of them.
            jsonObj.put("CC", sUtil.getCountry());

            jsonObj.put("UK", pUserKey);
            jsonObj.put("PFID", String.valueOf(pPlatformID));

            jsonObj.put("DID", sUtil.getDeviceID());
            jsonObj.put("UID", Utils.getInstance().getUUID(context));
            jsonObj.put("MF", sUtil.getManufacturer());
            jsonObj.put("M", sUtil.getModel());
            jsonObj.put("OS", "Android");
            jsonObj.put("OSV", sUtil.getOSVersion());
            jsonObj.put("UIP", sUtil.getIP());
            jsonObj.put("Mcnc", sUtil.getCarrierCode());
            jsonObj.put("Ln", sUtil.getLanguageName());

			// Argument order matters: index 0 is the request body and index 1 is the object
			// holding the URL, as doInBackground reads them.
			new AsyncJson().execute(jsonObj, urlObj);
		} catch (Exception e) {
			e.printStackTrace();
            if(mListener != null) {
                mListener.onFailure(RESULT_JSON_ERROR, e.toString(), requestType);
            }
		}
	}

    /**
     * Reports a click with the promotion URL and ID; pBannerType is sent as given, with no
     * banner-code override and no IT field.
     */
    public void requestPromotionClick(Context context,
                                     String pUserKey, String pBannerType,
                                     int pGameID, int pPlatformID, int pMarketID,
                                     String pPromotionURL, int pPromotionID) {

        requestType = REQUEST_PROMOTION_CLICK;

        // Clearing the listener means neither the result of this request nor a body-building
        // failure is reported to anyone.
        mListener = null;

        JSONObject jsonObj = new JSONObject();
        JSONObject urlObj = new JSONObject();

        try {
            String url = baseUrl + "/Promotion/Click";
            urlObj.put("url", url);

            StatusUtils sUtil = new StatusUtils(context);

            jsonObj.put("GID", String.valueOf(pGameID));

            jsonObj.put("BT", pBannerType);
            jsonObj.put("MID", String.valueOf(pMarketID));
            jsonObj.put("CC", sUtil.getCountry());

            jsonObj.put("UK", pUserKey);
            jsonObj.put("PFID", String.valueOf(pPlatformID));

            jsonObj.put("DID", sUtil.getDeviceID());
            jsonObj.put("UID", Utils.getInstance().getUUID(context));
            jsonObj.put("MF", sUtil.getManufacturer());
            jsonObj.put("M", sUtil.getModel());
            jsonObj.put("OS", "Android");
            jsonObj.put("OSV", sUtil.getOSVersion());
            jsonObj.put("UIP", sUtil.getIP());
            jsonObj.put("PL", pPromotionURL);
            jsonObj.put("PID", String.valueOf(pPromotionID));
            jsonObj.put("Mcnc", sUtil.getCarrierCode());
            jsonObj.put("Ln", sUtil.getLanguageName());

            new AsyncJson().execute(jsonObj, urlObj);
        } catch (Exception e) {
            e.printStackTrace();
            if(mListener != null) {
                mListener.onFailure(RESULT_JSON_ERROR, e.toString(), requestType);
            }
        }
    }

    /**
     * Sends the same body as the click request, but posts it to /Promotion/View.
     */
    public void requestPromotionView(Context context,
                                     String pUserKey, String pBannerType,
                                     int pGameID, int pPlatformID, int pMarketID,
                                     String pPromotionURL, int pPromotionID) {

        requestType = REQUEST_PROMOTION_VIEW;

        mListener = null;

        JSONObject jsonObj = new JSONObject();
        JSONObject urlObj = new JSONObject();

        try {
            String url = baseUrl + "/Promotion/View";
            urlObj.put("url", url);

            StatusUtils sUtil = new StatusUtils(context);

            jsonObj.put("GID", String.valueOf(pGameID));

            jsonObj.put("BT", pBannerType);
            jsonObj.put("MID", String.valueOf(pMarketID));
            jsonObj.put("CC", sUtil.getCountry());

            jsonObj.put("UK", pUserKey);
            jsonObj.put("PFID", String.valueOf(pPlatformID));

            jsonObj.put("DID", sUtil.getDeviceID());
            jsonObj.put("UID", Utils.getInstance().getUUID(context));
            jsonObj.put("MF", sUtil.getManufacturer());
            jsonObj.put("M", sUtil.getModel());
            jsonObj.put("OS", "Android");
            jsonObj.put("OSV", sUtil.getOSVersion());
            jsonObj.put("UIP", sUtil.getIP());
            jsonObj.put("PL", pPromotionURL);
            jsonObj.put("PID", String.valueOf(pPromotionID));
            jsonObj.put("Mcnc", sUtil.getCarrierCode());
            jsonObj.put("Ln", sUtil.getLanguageName());

            new AsyncJson().execute(jsonObj, urlObj);
        } catch (Exception e) {
            e.printStackTrace();
            if(mListener != null) {
                mListener.onFailure(RESULT_JSON_ERROR, e.toString(), requestType);
            }
        }
    }

    /**
     * Reports a view of several promotions: MPL and MPID replace PL and PID, and the ID string is
     * sent as given rather than converted from an int.
     */
    public void requestPromotionMultiView(Context context,
                                     String pUserKey, String pBannerType,
                                     int pGameID, int pPlatformID, int pMarketID,
                                     String pMultiPromotionURL, String pMultiPromotionID) {

        requestType = REQUEST_PROMOTION_VIEW;

        mListener = null;

        JSONObject jsonObj = new JSONObject();
        JSONObject urlObj = new JSONObject();

        try {
            String url = baseUrl + "/Promotion/View";
            urlObj.put("url", url);

            StatusUtils sUtil = new StatusUtils(context);

            jsonObj.put("GID", String.valueOf(pGameID));

            jsonObj.put("BT", pBannerType);
            jsonObj.put("MID", String.valueOf(pMarketID));
            jsonObj.put("CC", sUtil.getCountry());

            jsonObj.put("UK", pUserKey);
            jsonObj.put("PFID", String.valueOf(pPlatformID));

            jsonObj.put("DID", sUtil.getDeviceID());
            jsonObj.put("UID", Utils.getInstance().getUUID(context));
            jsonObj.put("MF", sUtil.getManufacturer());
            jsonObj.put("M", sUtil.getModel());
            jsonObj.put("OS", "Android");
            jsonObj.put("OSV", sUtil.getOSVersion());
            jsonObj.put("UIP", sUtil.getIP());
            jsonObj.put("MPL", pMultiPromotionURL);
            jsonObj.put("MPID", pMultiPromotionID);
            jsonObj.put("Mcnc", sUtil.getCarrierCode());
            jsonObj.put("Ln", sUtil.getLanguageName());

            new AsyncJson().execute(jsonObj, urlObj);
        } catch (Exception e) {
            e.printStackTrace();
            if(mListener != null) {
                mListener.onFailure(RESULT_JSON_ERROR, e.toString(), requestType);
            }
        }
    }

	/**
	 * Parses a response envelope into an ApiResult. Success is copied from the top-level flag, but
	 * parsing continues even when it is false. Return is parsed as its own JSON object carrying
	 * Code, Type and an optional Data array of promotions. A missing Success or Return, or any
	 * parse error, yields success false and code -1 with an explanatory type string. Items added
	 * before an error stay in the list.
	 */
	public static ApiResult getApiResultFromStrResponse(String strRes) {

		ApiResult ret = new ApiResult();

		try {
			JSONObject response = new JSONObject(strRes);
			if (response.has("Success")) {
				ret.success = response.optBoolean("Success", false);
			} else {
				ret.success = false;
				ret.code = -1;
				ret.type = "Failed";
				return ret;
			}
			if (response.has("Return")) {
				// Return is fetched as a string and parsed again, so its value must form a JSON
				// object.
				JSONObject obj = new JSONObject(response.getString("Return"));
				if (obj.has("Code")) {
					ret.code = obj.optInt("Code", -1);
				} else {
					ret.code = -1;
				}

				if (obj.has("Type")) {
					ret.type = obj.optString("Type", "");
				} else {
					ret.type = "Can not find key 'Type'";
				}

				// An absent or null Data leaves the list empty, which onPostExecute treats as a
				// failed info request.
				if (obj.has("Data") && !obj.isNull("Data")) {
					// A Data value that is not an array throws here, and the whole result becomes
					// a failure.
					JSONArray dataArray = obj.getJSONArray("Data");

					// Each array element becomes one PromotionItem. Fields missing from an element
					// keep these defaults: -1 for the ints, empty strings for the text, and 0 for
					// image width and height.
					for (int i=0; i<dataArray.length(); i++) {
						JSONObject data = dataArray.getJSONObject(i);
						int _pid = -1;   //promotion id
						int _rt = -1; //revision timestamp
						String _ed = "";  //ending date
						String _in = "";  //image name
						String _iu = "";  //image url
						String _pl = ""; //promotion link
						int _lt = -1; //link type
						int _s = -1; //status
						int _iw = 0; //image width
						int _ih = 0; //image height

						if (data.has("PID")) {
							_pid = data.optInt("PID", -1);
						}

						if (data.has("RT")) {
							_rt = data.optInt("RT", -1);
						}

						if (data.has("ED")) {
							_ed = data.optString("ED", "");
						}

						if (data.has("IN")) {
							_in = data.optString("IN", "");
						}

						if (data.has("IU")) {
							_iu = data.optString("IU", "");
						}

						if (data.has("PL")) {
							_pl = data.optString("PL", "");
						}

						if (data.has("LT")) {
							_lt = data.optInt("LT", -1);
						}

						if (data.has("S")) {
							_s = data.optInt("S", -1);
						}

						if (data.has("IW")) {
							_iw = data.optInt("IW", 0);
						}

						if (data.has("IH")) {
							_ih = data.optInt("IH", 0);
						}

						PromotionItem item = new PromotionItem(_pid, _rt, _ed, _in, _iu, _pl, _lt, _s, _iw, _ih);

						ret.listOfPromotionItem.add(item);
					}
				}
			} else {
				ret.success = false;
				ret.code = -1;
				ret.type = "Can not find key 'Return'";
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret.success = false;
			ret.code = -1;
			ret.type = e.toString();
			return ret;
		}
		return ret;
	}

	/*****************************************
     *	JSON async class.
     *
     *****************************************/
	class AsyncJson extends AsyncTask<JSONObject, Void, RequestResult> {
		@Override
		protected RequestResult doInBackground(JSONObject... jsonObj) {

			RequestResult result = new RequestResult();

			try {
				// Creates a new client for each task; the connect and read timeouts are converted
				// from seconds to milliseconds.
				HttpClient client = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(client.getParams(), ConnTimeOut * 1000); // Connection Time out
				HttpConnectionParams.setSoTimeout(client.getParams(), ReadTimeOut * 1000); // Read Time out

				String strUrl = jsonObj[1].getString("url");

				HttpPost post = new HttpPost(strUrl);
				// Every request carries the SDK version header and the JSON content type.
				post.addHeader("X-SDK-Version", SDK.VERSION);
				StringEntity se = new StringEntity(jsonObj[0].toString());
				se.setContentType(new BasicHeader("Content-Type", "application/json"));	// Json Type-Header Contents

				post.setEntity(se);

				HttpResponse httpResponse = client.execute(post);
				// Only status 200 and 400 capture the body; any other status leaves result at -1
				// and msg empty, which onPostExecute reports as a failure.
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// 200
				if (statusCode == RESULT_OK && httpResponse != null) {
					InputStream in = httpResponse.getEntity().getContent();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] byteBuffer = new byte[1024];
					int nLength;
					// Reads the body in 1024-byte chunks until the end of the stream, then decodes
					// the collected bytes with the platform default charset.
					while ((nLength = in.read(byteBuffer, 0, byteBuffer.length)) != -1)
					{
						baos.write(byteBuffer, 0, nLength);
					}
					byte[] byteData = baos.toByteArray();
					String response = new String(byteData);
					CLog.e("LSG rep", "");
					result.result = RESULT_OK;
					result.msg = response;

					return result;
				} else if (statusCode == RESULT_BAD_REQUEST) {
					if (httpResponse != null) {
						InputStream in = httpResponse.getEntity().getContent();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] byteBuffer = new byte[1024];
						int nLength;
						while ((nLength = in.read(byteBuffer, 0, byteBuffer.length)) != -1)
						{
							baos.write(byteBuffer, 0, nLength);
						}
						byte[] byteData = baos.toByteArray();
						String response = new String(byteData);
						// A 400 body is kept so the listener sees the server's error text.
						result.result = RESULT_BAD_REQUEST;
						result.msg = response;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
                // On an exception, result stays -1, so only the message tells it apart from an
                // unexpected status.
                result.msg = e.toString();
			}
			return result;
		}

		@Override
		protected void onPostExecute(RequestResult result) {
			// Runs on the main thread. A 200 reaches the listener's onSuccess only for info
			// requests, and only when at least one promotion was parsed. A 200 with no items is
			// reported as a failure with code 200 and the raw body. A 200 for any other request
			// type is dropped.
			if (result.result == RESULT_OK) {

                if (requestType == REQUEST_PROMOTION_INFO) {
                    ApiResult aResult = ApiClientUtils.getApiResultFromStrResponse(result.msg);
                    if (aResult.listOfPromotionItem.size() > 0) {
                        CLog.w();
                        if (mListener != null) {
                            mListener.onSuccess(aResult, requestType);
                        }
                    } else {
                        //Through Listener
                        CLog.w();
                        if (mListener != null) {
                            mListener.onFailure(result.result, result.msg, requestType);
                        }
                        return;
                    }
                }
			} else {
                // Every non-200 outcome, including -1 for other statuses or exceptions, goes to
                // the listener as it is.
                if (mListener != null) {
                    mListener.onFailure(result.result, result.msg, requestType);
                }
			}
		}
	}
}
