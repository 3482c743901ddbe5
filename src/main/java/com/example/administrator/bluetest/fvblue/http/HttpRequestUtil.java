/*
 * Singleton wrapper around one OkHttpClient that issues GET and POST requests with an
 * Authorization header and relays results to an HttpRequestCallback on the main thread.
 * getCallback calls onStart on the calling thread and builds the OkHttp callback. That callback
 * wraps each outcome in an HttpResult and posts an HttpHandler to the main-looper Handler.
 * HttpHandler then calls onFinish, then either onResponse with a String or a Gson-parsed object,
 * or onFailure with an HttpException.
 */
package com.example.administrator.bluetest.fvblue.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.example.administrator.bluetest.fvblue.OffalSDK;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public  class HttpRequestUtil {
    /**
     * Static, so it is shared by all instances; every construction replaces it.
     */
    private static OkHttpClient okHttpClient;
    private Handler httpHandler=null;

    private static  HttpRequestUtil instance=null;

    public static synchronized HttpRequestUtil getInstance(){
        // Requires the stack frame at index 3 to belong to OffalSDK; any other caller gets a
        // RuntimeException.
        if (!Thread.currentThread().getStackTrace()[3].getClassName().equals(OffalSDK.class.getName())){
            throw  new RuntimeException("0x3");
        }

        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance==null){
            synchronized (HttpRequestUtil.class){
                instance=new HttpRequestUtil();
            }
        }

        return instance;
    }

    public HttpRequestUtil() {
        okHttpClient=new OkHttpClient();
        // Bound to the main looper so every callback posted through it runs on the UI thread.
        httpHandler=new Handler(Looper.getMainLooper());
    }

    /**
     * url后面直接拼接参数
     * @param context
     * @param url
     * @param httpRequestCallback
     */
    public void getRequest(Context context, String url, String token, HttpRequestCallback httpRequestCallback,
                           Map<String, String> requestData){
        // requestData is not sent with the request; it is only handed back to the callback. The
        // tag is the context's class name.
        Request request=new Request.Builder()
                .tag(getTagByContext(context))
                .url(url)
                .addHeader("Authorization",token)
                .get()
                .build();
        // getCallback runs before enqueue, so onStart fires synchronously on the caller's thread
        // before the request starts.
        okHttpClient.newCall(request).enqueue(getCallback(context,httpRequestCallback,requestData));
    }

    public void postRequest(Context context, String url, @Nullable RequestBody body, String token, HttpRequestCallback httpRequestCallback,
                            Map<String, String> requestData){
        Request request=new Request.Builder()
                .tag(getTagByContext(context))
                .url(url)
                .addHeader("Authorization",token)
                .post(body)
                .build();
        // Same flow as getRequest, with the body sent as a POST.
        okHttpClient.newCall(request).enqueue(getCallback(context,httpRequestCallback,requestData));
    }


    private String getTagByContext(Context context){
        return context.getClass().getName();
    }

    /**
     * callback may be null; then no result is delivered, and failures are only printed.
     */
    private Callback getCallback(Context context, HttpRequestCallback callback, Map<String,String> data){
        //在主线程回调
        if (callback!=null){
            callback.onStart();
        }
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (callback!=null){
                    // Network-level IOExceptions are wrapped in an HttpException before being
                    // posted to the main thread.
                    HttpResult httpResult=new HttpResult(HttpHandler.HTTP_FAILURE);
                    httpResult.callback=callback;
                    httpResult.exception=new HttpException(e);
                    httpResult.call=call;
                    httpHandler.post(new HttpHandler(httpResult,context,data));
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(callback!=null){
                    // Only status 200 counts as success; for example, 201 or 204 goes to the
                    // failure branch with its code and body.
                    if(response.code()==200){
                        HttpResult httpResult=new HttpResult(HttpHandler.HTTP_SUCCESS);
                        httpResult.callback=callback;
                        // The body is read here on the OkHttp worker thread, so the main thread
                        // receives an already-read string.
                        httpResult.response=response.body().string();
                        httpResult.call=call;
                        httpHandler.post(new HttpHandler(httpResult,context,data));
                    }else{
                        HttpResult httpResult=new HttpResult(HttpHandler.HTTP_FAILURE);
                        httpResult.callback=callback;
                        httpResult.call=call;
                        httpResult.exception=new HttpException(response.code());
                        // The error body is kept on the exception so onFailure can inspect the
                        // server's message.
                        httpResult.exception.setBody(response.body().string());
                        httpHandler.post(new HttpHandler(httpResult,context,data));
                    }
                }
            }
        };
    }

    /**
     * Runs on the main thread and dispatches a single HttpResult to its callback.
     */
    class HttpHandler implements Runnable{

        private HttpResult httpResult=null;
        private Context context;
        private Map<String,String> data;

        public static final int HTTP_SUCCESS=1;
        public static final int HTTP_FAILURE=2;

        public HttpHandler(HttpResult httpResult, Context context, Map<String,String> data) {
            this.data=data;
            this.context=context;
            this.httpResult=httpResult;
        }


        @Override
        public void run() {
          // onFinish always runs before onResponse or onFailure.
          httpResult.callback.onFinish();

          if (httpResult.what==HTTP_SUCCESS){
              // If T is String, the raw body is passed through; otherwise Gson parses the body
              // into the callback's recorded type.
              httpResult.callback.onResponse(httpResult.callback.type==String.class?httpResult.response
                      :new Gson().fromJson(httpResult.response,httpResult.callback.type),this.data);
          }else{
              HttpException exception=httpResult.exception;
              // Attaches the "action" entry of requestData to the exception, so the failure
              // handler knows which request failed.
              exception.setAction(data.get("action"));
              httpResult.callback.onFailure(httpResult.call,exception);
          }

        }
    }

    /**
     * Carries the outcome flag, body or exception, call and callback from the worker thread to
     * HttpHandler.
     */
    class HttpResult{
        private int what;
        private Message msg=new Message();
        private String response;
        private HttpRequestCallback callback;
        private Call call;
        private HttpException exception;

        public HttpResult(int what) {
            this.what = what;
        }

        /**
         * Fills the single Message held by this result with its flag and itself, and returns that
         * same Message on every call.
         */
        public Message getMessage(){
             msg.what=this.what;
             msg.obj=this;
             return msg;
        }

    }

}
