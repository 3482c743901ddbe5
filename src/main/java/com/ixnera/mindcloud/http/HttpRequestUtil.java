/*
 * Sends GET and POST requests through one shared OkHttpClient and delivers the results on the main
 * thread. Each request method builds an okhttp Request and enqueues it with a Callback from
 * getCallback. getCallback calls onStart at once on the caller's thread. Later, on the network
 * thread, it wraps the outcome in an HttpResult and posts an HttpHandler to a main-looper Handler.
 * HttpHandler calls onFinish, then onResponse for a 200 reply, or onFailure with an HttpException
 * for an I/O error or any other status.
 */
package com.ixnera.mindcloud.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okHttpClient 封装 get post
 */

@SuppressWarnings({"rawtypes","unchecked"})
public class HttpRequestUtil {

    // The client is static, so the one built by the most recent constructor call is used by every
    // instance.
    private static HttpRequestUtil instance;
    private static OkHttpClient okHttpClient;
    private Handler httpHandler;

    // The first call creates the instance and later calls return the same one.
    public synchronized static HttpRequestUtil getInstance() {
        if (instance == null) {
            synchronized (HttpRequestUtil.class) {
                instance = new HttpRequestUtil();
            }
        }
        return instance;
    }

    public HttpRequestUtil() {
        // Only the connect timeout is set, to 15 seconds; read and write timeouts keep the okhttp
        // defaults.
        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
        // Bound to the main looper, so every callback method except onStart runs on the UI thread.
        httpHandler = new Handler(Looper.getMainLooper());
    }


    public void getRequest(String url, String key, String value, HttpRequestCallback callback, Map<String, String> data) {

        Log.e("HttpRequestUtil","url = "+url);
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url)
                .addHeader(key, value)
                .get()
                .build();
        okHttpClient.newCall(request).enqueue(getCallback(callback,null,url,data));
    }

    public void getRequest(String url, HttpRequestCallback callback, Map<String, String> data) {
        Log.e("HttpRequestUtil", "url = " + url);
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url)
                .get()
                .build();
        okHttpClient.newCall(request).enqueue(getCallback(callback,null,url,data));
    }


    // Headers are paired by index: keys {"A","B"} with values {"1","2"} add A: 1 and B: 2. values
    // must be at least as long as keys, or the loop throws ArrayIndexOutOfBoundsException.
    public void getRequest(String url, String[] keys, String[] values, HttpRequestCallback callback, Map<String, String> data) {

        Log.e("HttpRequestUtil","url = "+url);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        for (int i = 0; i < keys.length; i++) {
            builder.addHeader(keys[i], values[i]);
        }
        Request request = builder.get().build();
        okHttpClient.newCall(request).enqueue(getCallback(callback,null,url,data));
    }

    // okhttp requires a body for POST, so a null body is replaced with an empty one. The callback
    // still receives the original, possibly null, requestBody as params.
    public void postRequest(String url, @Nullable RequestBody requestBody, HttpRequestCallback callback, Map<String, String> data) {
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]))
                .build();
        okHttpClient.newCall(request).enqueue(getCallback(callback,requestBody,url,data));
    }

    public void postRequest(String url, @Nullable RequestBody requestBody, HttpRequestCallback callback, Map<String, String> data, String key, String value) {
        // the header value may carry a token, so only its name is logged
        Log.e(
                "HttpRequestUtil",
                String.format("post ulr = %s, key = %s", url, key)
        );
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]))
                .addHeader(key,value)
                .build();
        okHttpClient.newCall(request).enqueue(getCallback(callback,requestBody,url,data));
    }

    private Callback getCallback(final HttpRequestCallback callback, final RequestBody params, final String url, final Map data) {
        // onStart runs synchronously, before the call is even enqueued.
        if (callback != null)
            callback.onStart();
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Without a callback the error is only printed; with one, it is wrapped and handed
                // to the main thread.
                if (callback != null) {
                    HttpResult httpResult = new HttpResult(HttpHandler.HTTP_FAILURE);
                    httpResult.callback = callback;
                    httpResult.exception = new HttpException(e);
                    httpResult.call = call;
                    httpHandler.post(new HttpHandler(httpResult, params, url, data));
                }
                e.printStackTrace();

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                if (callback != null) {
                    // Only exactly 200 counts as success, so 201 or 204 take the failure path with
                    // the body attached. The body is read here, on the network thread, because
                    // string() blocks and consumes the response.
                    if (response.code() == 200) {
                        HttpResult httpResult = new HttpResult(HttpHandler.HTTP_SUCCESS);
                        httpResult.callback = callback;
                        httpResult.response = response.body().string();
                        httpResult.call = call;
                        httpHandler.post(new HttpHandler(httpResult, params, url, data));
                    } else {
                        HttpResult httpResult = new HttpResult(HttpHandler.HTTP_FAILURE);
                        httpResult.callback = callback;
                        httpResult.call = call;
                        httpResult.exception = new HttpException(response.code());
                        httpResult.exception.setBody(response.body().string());
                        httpResult.exception.setCode(response.code());
                        httpHandler.post(new HttpHandler(httpResult, params, url, data));
                    }
                } else {
                    // Even without a callback, the body is read and logged.
                    Log.e("HttpRequestCallback", "onResponse " + response.body().string());
                }
            }
        };
    }

    // Posted to the main-looper handler, so its run method delivers the result on the UI thread.
    class HttpHandler implements Runnable {

        private Map<String, String> data;
        private RequestBody params;
        private String url;
        private HttpResult httpResult;

        public static final int HTTP_SUCCESS = 1;
        public static final int HTTP_FAILURE = 2;

        public HttpHandler(HttpResult httpResult, RequestBody params, String url, Map<String, String> data) {
            this.data = data;
            this.httpResult = httpResult;
            this.params = params;
            this.url = url;
        }

        @Override
        public void run() {
            if (httpResult.callback == null) {
                return;
            }
            // onFinish always comes before onResponse or onFailure.
            httpResult.callback.onFinish();
            if (httpResult.what == HTTP_SUCCESS) {
                httpResult.callback.onResponse(httpResult.response, data);
            } else {
                HttpException ex=httpResult.exception;
                // If no exception was attached, one with code -3 is created and tagged with the
                // data map's "action" entry when a map is given.
                if(ex==null){
                    ex=new HttpException(-3);
                    if (data!=null)
                        ex.setAction(data.get("action"));
                }
                httpResult.callback.onFailure(params, url, data, ex);
            }
        }
    }

    // Carries one outcome from the network thread to HttpHandler; what selects between the success
    // and failure branches, and getMessage packs this object into its Message.
    class HttpResult {
        private Message msg;
        private String response;
        private HttpException exception;
        private HttpRequestCallback callback;
        private Call call;
        private int what;

        public HttpResult(int what) {
            msg = new Message();
            this.what = what;
        }

        public Message getMessage() {
            msg.what = this.what;
            msg.obj = this;
            return msg;
        }
    }

}
