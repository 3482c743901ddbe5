/*
 * Base for HTTP result callbacks that record, at construction, the concrete type argument T of the
 * anonymous or named subclass. HttpRequestUtil reads that recorded type to decide whether to pass
 * the raw response string or a Gson-parsed object to onResponse.
 */
package com.example.administrator.bluetest.fvblue.http;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;

public abstract class HttpRequestCallback<T> {

    /**
     * 这个类型，获取具体子类的,记录T的类型
     */
    public Type type;

    /**
     * Subclasses must bind T concretely (for example new HttpRequestCallback<User>(){...}), or
     * construction fails in getSuperclassTypeParameter.
     */
    public HttpRequestCallback(){
        type = getSuperclassTypeParameter(getClass());
    }


    /**
     * 回调开始
     */
    public abstract void onStart();

    /**
     * 回调完成
     */
    public abstract void onFinish();

    /**
     * 请求成功回调，T的类型根据传入的参数而定，可以是string,也可以是具体的class
     * @param result
     */
    public abstract void onResponse(T result,Map<String,String> map);

    /**
     * 请求失败回调
     * @param call
     * @param e
     */
    public abstract  void onFailure(Call call, HttpException e);



    /**
     * Reads the generic superclass of the subclass and returns its first type argument; for
     * HttpRequestCallback<List<String>> this yields the List<String> parameterized type.
     */
    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A raw subclass has a plain Class as superclass, so no type argument exists to read.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter");
        }

        ParameterizedType parameterized = (ParameterizedType) superclass;
        // Canonicalizing gives a Type that Gson compares and resolves consistently when parsing.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }
}
