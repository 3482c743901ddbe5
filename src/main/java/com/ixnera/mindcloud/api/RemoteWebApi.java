/*
 * Builds and sends the app's HTTP requests to two servers: an account server reached through
 * API_URL and an engine server whose base URL is read from AppContext on each call. Each public
 * method builds either query parameters (RequestParams) or a UTF-8 JSON body (StringEntity), sets
 * an Authorization header on ApiHttpClient, and then issues the request. Results reach the caller
 * only through its AsyncHttpResponseHandler. Account-server calls use ApiHttpClient.get, post or
 * put with either the Basic header or a Bearer token. Most engine calls pass their URL through
 * getAbsoluteApiUrl and use the Direct variants. If building a JSON body throws, the exception is
 * printed and no request is sent.
 */
package com.ixnera.mindcloud.api;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.bean.SecretCodeBean;
import com.ixnera.mindcloud.util.CyptoUtils;
import com.ixnera.mindcloud.util.TLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use the methods directly and never hold an instance; the only
 * shared mutable state is the public static URL and credential fields.
 */
public class RemoteWebApi {
	private static final String TAG = "RemoteWebApi";
	/**
	 * Read once, when the class is initialised, to build HTTP_HEADER_AUTHORIZATION; assigning a
	 * new value later does not change the header that the methods send.
	 */
	public static String HTTP_USERNAME_PASSWORD = "YOUR_API_CREDENTIALS";
	/**
	 * Basic header value: the bytes of HTTP_USERNAME_PASSWORD in the platform default charset,
	 * Base64-encoded with NO_WRAP so that no line break ends up inside the header.
	 */
	private static final String HTTP_HEADER_AUTHORIZATION = "Basic " + Base64.encodeToString(HTTP_USERNAME_PASSWORD.getBytes(), Base64.NO_WRAP);
	private static final String HTTP_HEADER_CONTENT_TYPE = "application/json";
	public static String defaultServerIp = "192.168.5.193";
	/**
	 * API_URL and API_ENGINE_URL are formatted from defaultServerIp once, at class initialisation,
	 * so changing defaultServerIp later leaves both unchanged; nothing in this class reassigns
	 * API_URL.
	 */
	public static String API_URL = String.format("http://%s:9700", defaultServerIp);
	/**
	 * Only setApiUrl writes this field, and the request methods do not read it: they take the
	 * engine base from AppContext.getEngineUrl instead.
	 */
	public static String API_ENGINE_URL = String.format("http://%s:8022/engine-business", defaultServerIp);

	/**
	 * Updates both this class's field and AppContext's stored engine URL; only the AppContext copy
	 * affects the URLs built here, and only for calls made afterwards, because each method reads
	 * it when it runs.
	 */
	public static void setApiUrl(String apiUrl) {
		Log.e(TAG, "setApiUrl = " + apiUrl);
		API_ENGINE_URL = apiUrl;
		AppContext.setEngineUrl(apiUrl);
	}

	/**
	 * Returns relativeUrl unchanged when it is non-empty and the engine base when it is empty; a
	 * null argument throws NullPointerException from isEmpty. Every caller here passes a URL
	 * already prefixed with the engine base, so for example base + "/api/userdoors" comes back as
	 * is and is logged.
	 */
	public static String getAbsoluteApiUrl(String relativeUrl) {
		if (relativeUrl.isEmpty()) {
			return AppContext.getEngineUrl();
		}else {
			Log.e(TAG, "url = "+ relativeUrl);
			return relativeUrl;
		}
	}

	/**
	 * Before sending, the password is replaced by its CyptoUtils.getMD5 digest, so the server
	 * receives only that digest; userName and the digest travel as query parameters on a GET, and
	 * isGetScope is fixed to true.
	 */
	public static void login(String userName, String password, AsyncHttpResponseHandler handler) {
		password = CyptoUtils.getMD5(password);
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("password", password);
		params.put("isGetScope", true);
		String url = API_URL + "/api/accesstoken";
		// Every method here sets the Authorization header on ApiHttpClient first and issues the
		// request second; the Basic header is used for calls that are made without a user token.
		ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
		ApiHttpClient.get(url, params, handler);
	}

	/**
	 * Sends the tenant code and card code as a JSON body to the engine base, but through
	 * ApiHttpClient.post rather than postDirect, and without passing the URL through
	 * getAbsoluteApiUrl.
	 */
	public static void Band(Context context, String tenantCode, String cardNum, String accessToken, AsyncHttpResponseHandler handler) {
		try {
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("TenantCode", tenantCode);
			jsonParams.put("CardBindCode", cardNum);
			StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			String url = AppContext.getEngineUrl() + "/api/TempCardBinding";
			ApiHttpClient.addAuthorization("Bearer " + accessToken);
			ApiHttpClient.post(context, url, entity, HTTP_HEADER_CONTENT_TYPE, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void getTenants(String token, AsyncHttpResponseHandler handler) {
		Log.e(TAG, "getTenantsAppContext.getEngineUrl() = " + AppContext.getEngineUrl());
		// The query string is part of the URL itself, so getDirect is called without
		// RequestParams.
		String url = AppContext.getEngineUrl() + "/api/tenants?isGetVillageDirectorys=true";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), handler);
	}

	/**
	 * Targets the engine base, yet uses the Basic header and the plain get, unlike the other
	 * engine reads, which send a Bearer token through getDirect.
	 */
	public static void getAreaList(String areaID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("areaID", areaID);
		String url = AppContext.getEngineUrl() + "/api/areas";
		ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
		ApiHttpClient.get(url, params, handler);
	}

	public static void getCommunityList(String areaID, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("areaID", areaID);
		// tenantTypeID is fixed at 1; only areaID varies between calls.
		params.put("tenantTypeID", 1);
		String url = ":21664/api/areatenants";
		ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
		ApiHttpClient.get(url, params, handler);
	}

	public static void register(Context context, String userName, String password, String certificateCardNo, String mobile, int tenantType, List<String> tenantCodes, AsyncHttpResponseHandler handler) {
		try {
			// Types above 1 are shifted by 2 to match the server's certificate type codes
			int certificateType = 1;
			// Worked values: tenantType 0 or 1 keeps certificateType 1, tenantType 2 gives 4, and
			// tenantType 3 gives 5.
			if(tenantType > 1){
				certificateType = tenantType + 2;
			}
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("Username", userName);
			// Unlike login and getActivateCode, this method sends the password as given, with no
			// MD5 step.
			jsonParams.put("Password", password);
			jsonParams.put("CertificateType", certificateType);
			jsonParams.put("CertificateCardNo", certificateCardNo);
			jsonParams.put("Mobile", mobile);
			JSONArray jsonArray = new JSONArray();
			// Each code becomes one array element, in list order. An empty list sends an empty
			// TenantCodes array. A null list throws NullPointerException, which is not among the
			// caught exceptions and so reaches the caller.
			for (String tenantCode : tenantCodes) {
				jsonArray.put(tenantCode);
			}
			jsonParams.put("TenantCodes", jsonArray);
			StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			String url = API_URL + "/api/users";
			ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
			ApiHttpClient.post(context, url, entity, HTTP_HEADER_CONTENT_TYPE, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hashes the password the same way login does. This GET on /api/activate pairs with activate,
	 * which POSTs the code to the same path with the Basic header.
	 */
	public static void getActivateCode(String userName, String password, AsyncHttpResponseHandler handler) {
		password = CyptoUtils.getMD5(password);
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("password", password);
		String url = API_URL + "/api/activate";
		ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
		ApiHttpClient.get(url, params, handler);
	}

	public static void activate(Context context, String userName, String activateCode, AsyncHttpResponseHandler handler) {
		try {
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("Username", userName);
			jsonParams.put("ActivationCode", activateCode);
			StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			String url = API_URL + "/api/activate";
			ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
			ApiHttpClient.post(context, url, entity, HTTP_HEADER_CONTENT_TYPE, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void resetPwd(String mobile, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The mobile number is sent under the Username key.
		params.put("Username", mobile);
		String url = API_URL + "/api/ResetAppPassword";
		ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
		ApiHttpClient.get(url, params, handler);
	}

	/**
	 * Uses the same /api/ResetAppPassword path as resetPwd, but as a PUT whose JSON body carries
	 * the verification code and the new password; the new password is not hashed.
	 */
	public static void changePwd(Context context, String mobile, String code, String passWord, AsyncHttpResponseHandler handler) {
		try {
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("Mobile", mobile);
			jsonParams.put("VerificationCode", code);
			jsonParams.put("NewPassword", passWord);
			StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			String url = API_URL + "/api/ResetAppPassword";
			ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
			ApiHttpClient.put(context, url, entity, HTTP_HEADER_CONTENT_TYPE, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This overload is keyed by user name. Only the old password goes through getMD5; the new one
	 * is sent as given. The request is authorised by the caller's Bearer token rather than the
	 * Basic header.
	 */
	public static void changePwd(Context context, String userName, String oldPassWord, String newPassWord, String token, AsyncHttpResponseHandler handler) {
		try {
			oldPassWord = CyptoUtils.getMD5(oldPassWord);
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("Username", userName);
			jsonParams.put("Password", oldPassWord);
			jsonParams.put("NewPassword", newPassWord);
			StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			String url = API_URL + "/api/ChangeAppPassword";
			ApiHttpClient.addAuthorization("Bearer " + token);
			ApiHttpClient.put(context, url, entity, HTTP_HEADER_CONTENT_TYPE, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * PUT to /api/users with the Basic header; the JSON body is also written to TLog before
	 * sending.
	 */
	public static void updateMobile(Context context, String userName, String newMobile, AsyncHttpResponseHandler handler) {
		try {
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("Username", userName);
			jsonParams.put("Mobile", newMobile);
			StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			TLog.e(jsonParams.toString());
			String url = API_URL + "/api/users";
			ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
			ApiHttpClient.put(context, url, entity, HTTP_HEADER_CONTENT_TYPE, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A typical engine read: userName and tenantCode go as query parameters, with a Bearer token,
	 * and the URL is passed through getAbsoluteApiUrl to getDirect.
	 */
	public static void getKeyCase(String userName, String tenantCode, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("tenantCode", tenantCode);
		String url = AppContext.getEngineUrl() + "/api/userdoors";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}

	/**
	 * Takes no parameters and uses the get overload that accepts only a URL and a handler.
	 */
	public static void getWebApp(AsyncHttpResponseHandler handler) {
		String url = API_URL + "/api/WebAppUrl";
		ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
		ApiHttpClient.get(url, handler);
	}

	public static void unLock(String userName, String tenantCode, String deviceDirectory, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("tenantCode", tenantCode);
		params.put("deviceDirectory", deviceDirectory);
		String url = AppContext.getEngineUrl() + "/api/opendoor";
		ApiHttpClient.addAuthorization("Bearer " + token);
		// Both timeout arguments are 5000, and they are set on ApiHttpClient after the header and
		// before the request is issued.
		ApiHttpClient.setTimeOut(5000, 5000);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}
	
	/**
	 * Floor variant: sends deviceDirectory and floor to /api/SummonElevator. Unlike most methods,
	 * it takes no token parameter; it reads the Bearer token from AppContext.getAccessToken at
	 * call time.
	 */
	public static void summonElevator(String userName, String tenantCode, String deviceDirectory, int floor, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("tenantCode", tenantCode);
		params.put("deviceDirectory", deviceDirectory);
		params.put("floor", floor);
		String url = AppContext.getEngineUrl() + "/api/SummonElevator";
		ApiHttpClient.addAuthorization("Bearer " + AppContext.getAccessToken());
		ApiHttpClient.setTimeOut(5000, 5000);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}

	/**
	 * Overload without a floor: sends structureDirectory to /api/RoomSummonElevator, with the same
	 * AppContext token and the same 5000 timeouts.
	 */
	public static void summonElevator(String userName, String tenantCode, String structureDirectory, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("tenantCode", tenantCode);
		params.put("structureDirectory", structureDirectory);
		String url = AppContext.getEngineUrl() + "/api/RoomSummonElevator";
		ApiHttpClient.addAuthorization("Bearer " + AppContext.getAccessToken());
		ApiHttpClient.setTimeOut(5000, 5000);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}

	/**
	 * Both getUserInfo overloads GET /api/users on the account server with a Bearer token; this
	 * one sends no query at all.
	 */
	public static void getUserInfo(String token, AsyncHttpResponseHandler handler) {
		String url = API_URL + "/api/users";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.get(url, handler);
	}

	/**
	 * Same path as the overload above, with userName added as the single query parameter.
	 */
	public static void getUserInfo(String userName, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		String url = API_URL + "/api/users";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.get(url, params, handler);
	}

	public static void getSipAccounts(String userName, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		String url = AppContext.getEngineUrl() + "/api/usersipaccounts";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);

	}

	/**
	 * Goes to the account server (API_URL) with a Bearer token, while the neighbouring per-user
	 * lookups go to the engine base.
	 */
	public static void getTenantCodes(String userName, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		String url = API_URL + "/api/usertenants";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.get(url, params, handler);
	}

	public static void getLessees(String userName, String tenantCode, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("tenantCode", tenantCode);
		String url = AppContext.getEngineUrl() + "/api/userlessees";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}

	public static void getRooms(String userName, String tenantCode, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("tenantCode", tenantCode);
		String url = AppContext.getEngineUrl() + "/api/userrooms";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}

	/**
	 * The JSON key villageStructureInnerNo takes the villageStructureInnerCode argument, and
	 * deviceType is sent as a number; the body and the URL are both logged before posting.
	 */
	public static void snBinding(Context context, String deviceSn, int deviceType, String tenantCode,
			String villageStructureInnerCode, String token, AsyncHttpResponseHandler handler) {
		try {
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("sn", deviceSn);
			jsonParams.put("tenantCode", tenantCode);
			jsonParams.put("villageStructureInnerNo", villageStructureInnerCode);
			jsonParams.put("deviceType", deviceType);
			StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			Log.e("snBinding", jsonParams.toString());
			String url = AppContext.getEngineUrl() + "/api/snBindingSetting/snBinding";
			// getAbsoluteApiUrl is called twice, once for the log and once for the request; both
			// calls return the same string because the URL is non-empty.
			Log.e("snBinding", "url = "+ url + " absoluteApiUrl = "+ getAbsoluteApiUrl(url));
			ApiHttpClient.addAuthorization("Bearer " + token);
			ApiHttpClient.postDirect(context, getAbsoluteApiUrl(url), entity, HTTP_HEADER_CONTENT_TYPE, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static void getCalleeConfig(String userName, String tenantCode, int structureID, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("tenantCode", tenantCode);
		params.put("structureID", structureID);
		String url = AppContext.getEngineUrl() + "/api/calleeconfig";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}

	/**
	 * Builds a three-level body,
	 * {"TenantCode":t,"Data":{"UserName":u,"StructureID":s,"Callee":{"CalleeType":c,"Enabled":e,"CalleeNumber":n}}},
	 * and posts it to the same /api/calleeconfig path that getCalleeConfig reads.
	 */
	public static void setCalleeConfig(Context context, String userName, String tenantCode, int structureID, int calleeType
			, Boolean enabled, String calleeNumber, String token, AsyncHttpResponseHandler handler) {
		try {
			JSONObject jsonParamsCallee = new JSONObject();
			jsonParamsCallee.put("CalleeType", calleeType);
			// enabled is a boxed Boolean; if it is null, JSONObject.put removes the name, so
			// Enabled is left out of the Callee object.
			jsonParamsCallee.put("Enabled", enabled);
			jsonParamsCallee.put("CalleeNumber", calleeNumber);

			JSONObject jsonParamsData = new JSONObject();
			jsonParamsData.put("UserName", userName);
			jsonParamsData.put("StructureID", structureID);
			jsonParamsData.put("Callee", jsonParamsCallee);

			JSONObject jsonParams = new JSONObject();
			jsonParams.put("TenantCode", tenantCode);
			jsonParams.put("Data", jsonParamsData);

			StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			TLog.e(jsonParams.toString());
			String url = AppContext.getEngineUrl() + "/api/calleeconfig";
			ApiHttpClient.addAuthorization("Bearer " + token);
			ApiHttpClient.postDirect(context, getAbsoluteApiUrl(url), entity, HTTP_HEADER_CONTENT_TYPE, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void getNotificationServers(String userName, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		String url = AppContext.getEngineUrl() + "/api/notificationservers";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}

	public static void getNotificationConfig(String userName, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		String url = AppContext.getEngineUrl() + "/api/notificationconfig";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}

	/**
	 * Keys here are lower camel case (userName, notificationType, enabled), unlike the capitalised
	 * keys in setCalleeConfig; a null enabled is dropped from the body the same way.
	 */
	public static void setNotificationConfig(Context context, String userName, int notificationType
			, Boolean enabled, String token, AsyncHttpResponseHandler handler) {
		try {
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("userName", userName);
			jsonParams.put("notificationType", notificationType);
			jsonParams.put("enabled", enabled);
			StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			TLog.e(jsonParams.toString());
			String url = AppContext.getEngineUrl() + "/api/notificationconfig";
			ApiHttpClient.addAuthorization("Bearer " + token);
			ApiHttpClient.postDirect(context, getAbsoluteApiUrl(url), entity, HTTP_HEADER_CONTENT_TYPE, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void getOfflineNotifications(String userName, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		String url = AppContext.getEngineUrl() + "/api/offlinenotifications";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}

	public static void getSafetyAlarmrecords(String userName, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		// pageSize is fixed at 50, and no page index is sent.
		params.put("pageSize", 50);
		String url = AppContext.getEngineUrl() + "/api/safetyalarmrecords";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}

	public static void getNotificationContent(int userMessageId, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userMessageID", userMessageId);
		String url = AppContext.getEngineUrl() + "/api/notificationcontent";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}

	/**
	 * getNotificationContent, setReceiveNotification and clearAlarms differ only in path: each
	 * sends userMessageID as the single query parameter on a getDirect call with a Bearer token.
	 */
	public static void setReceiveNotification(int userMessageId, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userMessageID", userMessageId);
		String url = AppContext.getEngineUrl() + "/api/receivenotification";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}

	public static void clearAlarms(int userMessageId, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userMessageID", userMessageId);
		String url = AppContext.getEngineUrl() + "/api/clearalarms";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}

	/**
	 * No userName is sent; only tenantCode and the token accompany the request.
	 */
	public static void getAccessRecords(String tenantCode, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("tenantCode", tenantCode);
		String url = AppContext.getEngineUrl() + "/api/UserAccessRecords";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}

	/**
	 * Posts device details to the engine. ClientOS and AppType are fixed numbers.
	 * ChannelManufactor comes from passing Build.MANUFACTURER through getMobileBrandType, and
	 * ChannelManufactorAccessID is read from AppContext at call time.
	 */
	public static void postSmartDevice(Context context, String ClientIMEI, String channelId, String AppVersion, String token, AsyncHttpResponseHandler handler) {
		// Logs both manufacturer and brand, but only Build.MANUFACTURER feeds the request body.
		Log.e(TAG, "厂商 = " + Build.MANUFACTURER + " 品牌 = " + Build.BRAND);
		Log.e(TAG, "ChannelManufactorAccessID = " + AppContext.getManufactorToken());
		try {
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("ClientOS", 103);
			jsonParams.put("AppType", 1);
			jsonParams.put("ChannelManufactor", getMobileBrandType(Build.MANUFACTURER));
			jsonParams.put("ChannelManufactorAccessID", AppContext.getManufactorToken());
			jsonParams.put("ClientIMEI", ClientIMEI);
			jsonParams.put("ChannelID", channelId);
			jsonParams.put("AppVersion", AppVersion);
			StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			String url = AppContext.getEngineUrl() + "/api/SmartDevice/Post";
			ApiHttpClient.addAuthorization("Bearer " + token);
			ApiHttpClient.postDirect(context, getAbsoluteApiUrl(url), entity, HTTP_HEADER_CONTENT_TYPE, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static String getChannelIdManufacture(String Manufactor) {
		return "";
	}

	/**
	 * 0 默认，2 表示华为，3 表示小米，4 表示OPPO，5 表示VIVO，6 表示 魅族
	 */
	private static int getMobileBrandType(String brand) {
		// equalsIgnoreCase is called on the literals, so a null brand matches nothing and yields 0
		// instead of throwing; this first branch accepts two names for code 2. For example,
		// "XIAOMI" gives 3 and any unlisted manufacturer gives 0.
		if ("huawei".equalsIgnoreCase(brand) || "honor".equalsIgnoreCase(brand)) {
			return 2;
		} else if ("xiaomi".equalsIgnoreCase(brand)) {
			return 3;
		} else if ("oppo".equalsIgnoreCase(brand)) {
			return 4;
		} else if ("vivo".equalsIgnoreCase(brand)) {
			return 5;
		} else if ("meizu".equalsIgnoreCase(brand)) {
			return 6;
		}
		return 0;
	}

	/**
	 * Posts with no body or parameters, using the postDirect overload that takes only a URL and a
	 * handler.
	 */
	public static void postHeartbeat(String token, AsyncHttpResponseHandler handler) {
		String url = AppContext.getEngineUrl() +"/api/SmartDevice/Heartbeat";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.postDirect(getAbsoluteApiUrl(url), handler);
	}

	/**
	 * GET to the account server with the caller's token; AppLogout below differs from this method
	 * only in its path.
	 */
	public static void AppOffline(String accessToken, AsyncHttpResponseHandler handler) {
		String url = API_URL +"/api/Offline";
		ApiHttpClient.addAuthorization("Bearer " + accessToken);
		ApiHttpClient.get(url, handler);
	}

	public static void AppLogout(String accessToken, AsyncHttpResponseHandler handler) {
		String url = API_URL +"/api/logout";
		ApiHttpClient.addAuthorization("Bearer " + accessToken);
		ApiHttpClient.get(url, handler);
	}

	/**
	 * AccountType is fixed at 1 and IsEnabled at true; the userName argument is sent under the
	 * ApplicantAccount key.
	 */
	public static void getSecretCode(String userName, String tenantCode, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("TenantCode", tenantCode);
		params.put("ApplicantAccount", userName);
		params.put("AccountType", 1);
		params.put("IsEnabled", true);
		String url = AppContext.getEngineUrl() + "/api/SecretCodeWithOpenDoor";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}

	/**
	 * Each SecretCodeBean becomes one object in SecretCodeInfos, holding its four getter values.
	 * An empty list posts an empty array. A null list throws NullPointerException, which escapes
	 * the catch blocks.
	 */
	public static void postSecretCode(Context context, String tenantCode, List<SecretCodeBean> secretCodeInfos, String token, AsyncHttpResponseHandler handler) {
		try {
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("TenantCode", tenantCode);

			JSONArray jsonParamsInfos = new JSONArray();
			for (SecretCodeBean secretCodeInfo : secretCodeInfos) {
				JSONObject jsonParamsInfo = new JSONObject();
				jsonParamsInfo.put("DeviceLocalDirectory", secretCodeInfo.getDeviceLocalDirectory());
				jsonParamsInfo.put("ValidStartTime", secretCodeInfo.getValidStartTime());
				jsonParamsInfo.put("ValidEndTime", secretCodeInfo.getValidEndTime());
				jsonParamsInfo.put("MaxAvailableTimes", secretCodeInfo.getMaxAvailableTimes());
				jsonParamsInfos.put(jsonParamsInfo);
			}
			jsonParams.put("SecretCodeInfos", jsonParamsInfos);

			StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			TLog.e(jsonParams.toString());
			String url = AppContext.getEngineUrl() + "/api/SecretCodeWithOpenDoor";
			ApiHttpClient.addAuthorization("Bearer " + token);
			ApiHttpClient.postDirect(context, getAbsoluteApiUrl(url), entity, HTTP_HEADER_CONTENT_TYPE, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * PUT to the same /api/SecretCodeWithOpenDoor path that getSecretCode and postSecretCode use,
	 * identifying the entry by ID and setting IsEnable from status.
	 */
	public static void putSecretCode(Context context, int secretCodeInfoId, boolean status, String tenantCode, String token, AsyncHttpResponseHandler handler) {
		try {
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("TenantCode", tenantCode);
			jsonParams.put("ID", secretCodeInfoId);
			jsonParams.put("IsEnable", status);
			StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			TLog.e(jsonParams.toString());
			String url = AppContext.getEngineUrl() + "/api/SecretCodeWithOpenDoor";
			ApiHttpClient.addAuthorization("Bearer " + token);
			ApiHttpClient.putDirect(context, getAbsoluteApiUrl(url), entity, HTTP_HEADER_CONTENT_TYPE, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries /api/EngineServerInfo on the account server for a tenant code, with the Basic
	 * header; unlike the engine calls, it does not depend on the current AppContext engine URL.
	 */
	public static void getEngineServerInfo(String tenantCode, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("TenantCode", tenantCode);
		String url = API_URL + "/api/EngineServerInfo";
		ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
		ApiHttpClient.get(url, params, handler);
	}

	public static void getPhotoUrl(String tenantCode, String deviceDirectory, String photoName, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("tenantCode", tenantCode);
		params.put("deviceDirectory", deviceDirectory);
		params.put("photoName", photoName);
		String url = AppContext.getEngineUrl() + "/api/PhotoUrl";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}

	public static void getVerifyMobile(String mobile, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		String url = API_URL + "/api/VerifyMobile";
		ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
		ApiHttpClient.get(url, params, handler);
	}

	/**
	 * Partner of getVerifyMobile on the same /api/VerifyMobile path: the GET sends only the mobile
	 * number, and this POST sends it together with the verification code as JSON.
	 */
	public static void postVerifyMobile(Context context, String mobile, String verifyCode, AsyncHttpResponseHandler handler) {
		try {
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("mobile", mobile);
			jsonParams.put("verificationCode", verifyCode);
			StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			String url = API_URL + "/api/VerifyMobile";
			ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
			ApiHttpClient.post(context, url, entity, HTTP_HEADER_CONTENT_TYPE, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shorter register overload: POSTs to /api/Register rather than /api/users, with no
	 * certificate or tenant fields, and again sends the password as given.
	 */
	public static void register(Context context, String userName, String password, String mobile, AsyncHttpResponseHandler handler) {
		try {
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("Username", userName);
			jsonParams.put("Password", password);
			jsonParams.put("Mobile", mobile);
			StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			String url = API_URL + "/api/Register";
			ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
			ApiHttpClient.post(context, url, entity, HTTP_HEADER_CONTENT_TYPE, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends methodName as the single MethodName query parameter to the account server with the
	 * Basic header.
	 */
	public static void getTencentApiSignature(String methodName, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("MethodName", methodName);
		String url = API_URL + "/api/TencentApiSignature";
		ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
		ApiHttpClient.get(url, params, handler);
	}

	public static void getNotifyGetDetectinfo(String userName, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		// The token is sent as a query parameter, while the Authorization header is the Basic one
		// rather than Bearer.
		params.put("token", token);
		String url = API_URL + "/api/NotifyGetDetectinfo";
		ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
		ApiHttpClient.get(url, params, handler);
	}

	public static void getVerifyRealAuth(String idCard, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The idCard argument is sent under the userName key.
		params.put("userName", idCard);
		String url = API_URL + "/api/VerifyRealAuth";
		ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
		ApiHttpClient.get(url, params, handler);
	}

	/**
	 * getIsRealAuth and getCheckInUrl are parameterless GETs with the Basic header, so no user
	 * name or token goes with either of them.
	 */
	public static void getIsRealAuth(AsyncHttpResponseHandler handler) {
		String url = API_URL + "/api/IsRealAuth";
		ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
		ApiHttpClient.get(url, handler);
	}

	public static void getCheckInUrl(AsyncHttpResponseHandler handler) {
		String url = API_URL + "/api/CheckInUrl";
		ApiHttpClient.addAuthorization(HTTP_HEADER_AUTHORIZATION);
		ApiHttpClient.get(url, handler);
	}

	/**
	 * A standard engine read keyed only by tenantCode, with a Bearer token and getDirect.
	 */
	public static void getPersonnelStructuresByTenement(String tenantCode, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("tenantCode", tenantCode);
		String url = AppContext.getEngineUrl() + "/api/PersonnelStructuresByTenement";
		ApiHttpClient.addAuthorization("Bearer " + token);
		ApiHttpClient.getDirect(getAbsoluteApiUrl(url), params, handler);
	}

	/**
	 * Only builds and returns a string: no request is sent and no header is set. The base is read
	 * from AppContext on each call, so the result follows any earlier setApiUrl.
	 */
	public static String getAppPostCollectionHumanFeaturesUrl() {
		return AppContext.getEngineUrl() + "/api/appPostCollectionHumanFeatures";
	}
}
