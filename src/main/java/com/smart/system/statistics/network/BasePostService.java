/*
 * Base for one POST call. A subclass supplies the request URL, with its parameters, from
 * buildParams, and turns the raw result into T in parseResponse; post sends the given content
 * through the shared RequestApi between the two.
 */
package com.smart.system.statistics.network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求参数封装
 */
public abstract class BasePostService<T> {
    protected static String TAG = "BasePostService";

    protected Map<String, String> params = new HashMap<>();
    protected Context context;

    protected BasePostService(Context context) {
        this.context = context;
    }

    /**
     * 返回带参数的请求地址
     */
    protected abstract String buildParams();

    protected abstract T parseResponse(RequestApi.RequestResult result);

    /**
     * Network failures propagate as NetException before parseResponse runs, so parseResponse only
     * ever receives a completed result.
     */
    public T post(String content) throws NetException {
        RequestApi request = RequestApi.getInstance(context);
        RequestApi.RequestResult result = request.post(buildParams(), content);
        return parseResponse(result);
    }
}
