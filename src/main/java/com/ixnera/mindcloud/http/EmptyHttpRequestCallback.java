/*
 * A callback that only logs: onResponse logs the body, and onFailure logs the URL plus the
 * exception message when there is one. getInstance lazily creates one shared instance, and the
 * private constructor makes it the only way to get one.
 */
package com.ixnera.mindcloud.http;

import android.util.Log;

import java.util.Map;

import okhttp3.RequestBody;

public class EmptyHttpRequestCallback extends HttpRequestCallback<String> {
    private final String TAG = "HttpRequestCallback";
    private static EmptyHttpRequestCallback emptyHttpRequestCallback=null;
    public static EmptyHttpRequestCallback getInstance(){
        if (emptyHttpRequestCallback==null){
            emptyHttpRequestCallback = new EmptyHttpRequestCallback();
        }
        return emptyHttpRequestCallback;
    }

    private EmptyHttpRequestCallback(){
    }

    @Override
    public void onResponse(String response, Map<String, String> data) {
        Log.e(TAG, "onResponse : "+response);
    }

    @Override
    public void onFailure(RequestBody requestBody, String url, Map data, HttpException e) {
        if(e != null){
            Log.e(TAG, "onFailure url = "+url+", msg = "+e.getMessage());
        }else {
            Log.e(TAG, "onFailure url = "+url);
        }
    }
}
