package com.smart.system.statistics.network;

import android.content.Context;

import com.smart.system.statistics.network.HttpRequestApi.PostResponse;

import java.util.HashMap;
import java.util.Map;

public abstract class PostService<T> {
    protected static String TAG = "BasePostService";
    protected Context context;
    protected Map<String, String> params = new HashMap<>();

    protected PostService(Context context) {
        this.context = context;
    }

    protected abstract String buildUrl();

    protected abstract T parseResponse(PostResponse response);

    /**
     * buildUrl runs first and returns the request URL; content is what gets posted,
     * and the subclass turns the response into T.
     */
    public T execute(String content) throws NetException {
        return parseResponse(HttpRequestApi.getInstance(context).requestPost(buildUrl(), content));
    }
}
