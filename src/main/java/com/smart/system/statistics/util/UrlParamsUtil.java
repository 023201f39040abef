package com.smart.system.statistics.util;

import android.text.TextUtils;

import java.util.Map;

public class UrlParamsUtil {
    /**
     * 将Url与参数拼接为一个完整的Url String
     * @param url Url
     * @param params Params Map
     * @return Url String
     */
    public static String appendParams(String url, Map<String, String> params) {
        // The query is appended as is, so url must already end with "?" or "&". Nothing is
        // URL-encoded.
        return url + buildQuery(params);
    }

    /**
     * 将所有参数拼接
     * @param params Params Map
     * @return Params String
     */
    public static String buildQuery(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }

        for (String key : params.keySet()) {
            // Keys with null or empty values are dropped.
            if (TextUtils.isEmpty(params.get(key))) {
                continue;
            }
            builder.append(key);
            builder.append("=");
            builder.append(params.get(key));
            builder.append("&");
        }

        // 去除最后一个"&"
        int lastIndex = builder.lastIndexOf("&");
        if (lastIndex >= 0) {
            // Removes the trailing "&". With no pairs nothing is removed and "" is returned.
            builder.deleteCharAt(lastIndex);
        }
        return builder.toString();
    }
}
