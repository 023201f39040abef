/*
 * Turns an event id, a timestamp and a list of string values into a compact JSON object. It wraps
 * that object with the agent's source in a CommonEventLog and hands it to the shared
 * LogWriterThread that StatisticsSdk provides. logEvent calls logEventAt with a negative time,
 * which is replaced by the current clock time before the JSON is built.
 */
package com.smart.system.statistics;

import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.smart.system.statistics.task.LogWriterThread;
import com.smart.system.statistics.model.CommonEventLog;
import com.smart.system.statistics.util.SdkLog;

/**
 * StatisticsAgent
 */
public class StatisticsAgent {

    private static final String TAG = "StatisticsAgent";

    private Context mContext;
    private String mSource;
    private static LogWriterThread mLog;

    public StatisticsAgent(Context context, String source) {
        this.mContext = context;
        this.mSource = source;
    }

    /**
     * build json: event id as "e", time as "t", values as "v1", "v2", ...
     */
    private static JSONObject buildEventJson(int eventId, String timestamp,
                                             List<String> values) {
        // For eventId 5, time "1000" and values ["a","b"] the result is
        // {"e":5,"t":"1000","v1":"a","v2":"b"}. Value keys are numbered from 1 in list order, and
        // a null list yields only "e" and "t".
        JSONObject js = new JSONObject();
        try {
            js.put("e", eventId);
            js.put("t", timestamp);

            if (values != null) {
                final int len = values.size();
                for (int i = 0; i < len; ++i) {
                    js.put("v" + (i + 1), values.get(i));
                }
            }
        } catch (JSONException e) {
            // A JSONException is only logged, so the partly filled object is still returned and
            // written.
            SdkLog.logDebug(TAG, "parseValueListToJs err:" + e);
        }
        return js;
    }

    private void writeLog(Context context, CommonEventLog commonEventLog) {
        // The writer is looked up again on every write. If none can be obtained, the event is
        // dropped after an error log rather than kept for later.
        mLog = StatisticsSdk.getLog(context);
        if (mLog == null) {
            SdkLog.logError(TAG, "onEvent mLog IS NULL!!");
            return;
        }
        mLog.postContentLog(commonEventLog);
    }

    public void logEventAt(int eventId, long time, List<String> values) {
        // Any negative time, not just -1, is replaced by the current time in milliseconds.
        if (time < 0) {
            time = System.currentTimeMillis();
        }
        JSONObject js = buildEventJson(eventId, String.valueOf(time), values);

        writeLog(mContext, new CommonEventLog(mSource, js));
    }

    /**
     * log event at the current time
     */
    public void logEvent(int eventId, List<String> values) {
        logEventAt(eventId, -1, values);
    }
}
