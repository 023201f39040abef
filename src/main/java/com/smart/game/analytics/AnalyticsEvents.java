/*
 * Forwards app events to MobclickAgent, either with an id alone, with a label, or with string
 * values turned into a map. The value maps use the keys "valueString0", "valueString1" and so on
 * in input order, built from a comma-separated string or from varargs. The ad wrappers mostly use
 * onEventWithValues, and the splash wrapper uses onEventMap.
 */
package com.smart.game.analytics;

import android.content.Context;

import com.smart.game.debug.DebugLogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvents {

    /**
     * Splits a comma separated value into a map keyed "valueString0", "valueString1", ...
     */
    public static Map<String, String> toValueMap(String value) {
        // split never returns null. It drops trailing empty strings, so a value made only of
        // commas gives a length of zero and an empty map, while an empty string gives one empty
        // entry.
        String[] values = value.split(",");
        if (values == null || values.length == 0) {
            DebugLogUtil.debug("AnalysisAgent", "onEventMap value is invalid");
            return new HashMap<>();
        }
        Map<String, String> valueMap = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            valueMap.put("valueString" + i, values[i]);
        }
        return valueMap;
    }
    public static void onEvent(Context context, String id) {
        MobclickAgent.onEvent(context, id);
    }

    public static void onEventWithLabel(Context context, String id, String label) {
        MobclickAgent.onEvent(context, id, label);
    }

    public static void onEventValue(Context context, String id, String labelString, int value) {
        MobclickAgent.onEventValue(context, id, toValueMap(labelString), value);
    }

    /**
     * Example: ("banner_ad", "onAdClick", "x") sends {valueString0=onAdClick, valueString1=x}. No
     * splitting is done, so a comma inside a value stays in that value.
     */
    public static void onEventWithValues(Context context, String id, String... values) {
        Map<String, String> valueMap = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            valueMap.put("valueString" + i, values[i]);
        }
        MobclickAgent.onEvent(context, id, valueMap);
    }

    public static void onEventMap(Context context, String id, String labelString) {
        // Example: "showSplashAd" becomes {valueString0=showSplashAd}.
        MobclickAgent.onEvent(context, id, toValueMap(labelString));
    }


}
