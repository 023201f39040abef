/*
 * Keeps the ad server's latest config answer as one string in private SharedPreferences and turns
 * such answers into maps from ad id to AdConfig. AdConfigManager calls parseConfigs and saveCache
 * after a fetch, and loadCache parses the saved string again and merges it into AdConfigCache's
 * live map. The single instance is created lazily from the first caller's application context.
 */
package com.smart.system.advertisement.core.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.config.AdConfigCache;
import com.smart.system.advertisement.log.AdLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告配置的本地存储：保存服务端最近一次返回的配置，初始化时恢复到 AdConfigCache，
 * so the first requests after a start are served before the refresh answers.
 */
public final class AdDataManager {

    private static final String TAG = "AdDataManager";
    private static final String PREFS = "smart_ad_configs";
    private static final String KEY_CONFIGS = "configs";

    private static volatile AdDataManager sInstance;

    private final SharedPreferences mPrefs;

    private AdDataManager(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static AdDataManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdDataManager.class) {
                if (sInstance == null) {
                    sInstance = new AdDataManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Parses the server's answer: {"configs": [{"adId": ..., ...}, ...]} -> ad id to config.
     */
    public static Map<String, AdConfig> parseConfigs(String body) throws JSONException {
        // getJSONArray and getString throw when "configs" or an item's "adId" is missing, so one
        // bad item fails the whole answer and no partial map is returned.
        JSONArray array = new JSONObject(body).getJSONArray(KEY_CONFIGS);
        Map<String, AdConfig> configs = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // A repeated adId keeps the later item: two items with adId "a" leave one entry, the
            // second.
            configs.put(item.getString("adId"), AdConfig.fromJson(item));
        }
        return configs;
    }

    public void saveCache(String body) {
        // apply() writes in the background, and the raw body is stored rather than the parsed map.
        mPrefs.edit().putString(KEY_CONFIGS, body).apply();
    }

    public void loadCache() {
        String body = mPrefs.getString(KEY_CONFIGS, null);
        // Null, meaning nothing was ever saved, and an empty string both leave the cache as it is.
        if (TextUtils.isEmpty(body)) {
            AdLog.debug(TAG, "loadCache: nothing saved");
            return;
        }
        try {
            // A refresh that answered first wins: saved configs only fill ids still missing.
            for (Map.Entry<String, AdConfig> entry : parseConfigs(body).entrySet()) {
                AdConfigCache.getAll().putIfAbsent(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            // The whole answer is parsed before the loop, so a saved string that no longer parses
            // leaves the cache unchanged.
            AdLog.error(TAG, "loadCache error:" + e);
        }
    }
}
