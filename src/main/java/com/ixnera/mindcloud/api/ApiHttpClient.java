package com.ixnera.mindcloud.api;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import java.util.concurrent.Executors;

/**
 * 摘    要：所有loopj请求共用的一个AsyncHttpClient
 * Callers pass absolute URLs to every method, the forms with and without "Direct" alike. The
 * Authorization header set by addAuthorization goes with every later request, each request taking
 * the one set when it is made (a header kept on the loopj client would be read when the request
 * runs on its worker thread, after a following call may have replaced it).
 */
public class ApiHttpClient {
    private static final String TAG = "ApiHttpClient";

    private static AsyncHttpClient client;
    private static volatile Header[] authorization;

    /**
     * The loopj client keeps one HttpContext for all its requests, and each request puts the
     * connection it runs on there; requests running side by side would pick up one another's
     * released connection ("Connection has been shut down"), so they run one at a time.
     */
    public static void setHttpClient(AsyncHttpClient c) {
        c.setThreadPool(Executors.newSingleThreadExecutor());
        client = c;
    }

    public static void addAuthorization(String authorization) {
        ApiHttpClient.authorization = new Header[] {new BasicHeader("Authorization", authorization)};
    }

    /**
     * Both values in milliseconds.
     */
    public static void setTimeOut(int connectTimeout, int responseTimeout) {
        client.setConnectTimeout(connectTimeout);
        client.setResponseTimeout(responseTimeout);
    }

    /**
     * Cancels the requests made with this context (the post and put forms).
     */
    public static void cancelAll(Context context) {
        client.cancelRequests(context, true);
    }

    public static void get(String url, AsyncHttpResponseHandler handler) {
        Log.d(TAG, "GET " + url);
        client.get(null, url, authorization, null, handler);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        Log.d(TAG, "GET " + url + "&" + params);
        client.get(null, url, authorization, params, handler);
    }

    public static void getDirect(String url, AsyncHttpResponseHandler handler) {
        get(url, handler);
    }

    public static void getDirect(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        get(url, params, handler);
    }

    public static void post(Context context, String url, StringEntity entity, String contentType, AsyncHttpResponseHandler handler) {
        Log.d(TAG, "POST " + url);
        client.post(context, url, authorization, entity, contentType, handler);
    }

    public static void postDirect(String url, AsyncHttpResponseHandler handler) {
        Log.d(TAG, "POST " + url);
        client.post(null, url, authorization, (HttpEntity) null, null, handler);
    }

    public static void postDirect(Context context, String url, StringEntity entity, String contentType, AsyncHttpResponseHandler handler) {
        post(context, url, entity, contentType, handler);
    }

    public static void put(Context context, String url, StringEntity entity, String contentType, AsyncHttpResponseHandler handler) {
        Log.d(TAG, "PUT " + url);
        client.put(context, url, authorization, entity, contentType, handler);
    }

    public static void putDirect(Context context, String url, StringEntity entity, String contentType, AsyncHttpResponseHandler handler) {
        put(context, url, entity, contentType, handler);
    }
}
