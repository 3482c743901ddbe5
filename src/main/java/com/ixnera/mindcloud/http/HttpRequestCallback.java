package com.ixnera.mindcloud.http;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * 泛型 数据
 */

public abstract class HttpRequestCallback<T> {

    public HttpRequestCallback (){

    }
    /**
     * the http request response
     * @param response the data type depend on the T type
     */
    public abstract void onResponse(T response, Map<String, String> data);

    /**
     *
     * @param exception the HttpException
     */
    public abstract void onFailure(RequestBody params, String url, Map<String, String> data, HttpException exception);

    /**
     * Called on the requesting thread before the call is enqueued.
     */
    public void onStart(){

    }

    /**
     * Called on the main thread just before onResponse or onFailure, whatever the outcome.
     */
    public void onFinish(){

    }

}
