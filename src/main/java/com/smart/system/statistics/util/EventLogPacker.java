/*
 * Packs stored event logs into an UploadStrategy whose JSON payload has the shape {"data":[...]},
 * and each element is one log's value parsed as a JSON object. packEventLogs rejects null or empty
 * input with null, copies the list and passes it to the one-argument createCommonNode. That method
 * calls the three-argument overload, which builds the array and sorts each log's database row id
 * into a packed list or an unparsed list. Those lists travel with the payload in the returned
 * UploadStrategy.
 */
package com.smart.system.statistics.util;

import android.util.Log;

import com.smart.system.statistics.model.CommonEventLog;
import com.smart.system.statistics.model.UploadStrategy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLogPacker {
    private static final String TAG = "i";

    /**
     * 根据模型整体包装成json.
     * 
     * @param messageModels
     * @return 打包结果
     */
    public static UploadStrategy packEventLogs(List<CommonEventLog> messageModels) {
        // Callers get null, not an empty payload, when there are no logs.
        if ((messageModels == null) || messageModels.isEmpty()) {
            Log.e(TAG, "packEventLogToJson messageModels == null || messageModels.isEmpty(), return null;");
            return null;
        }

        List<CommonEventLog> commonLogs = new ArrayList<>();
        int size = messageModels.size();
        for(int i =0 ;i< size;i++){
            CommonEventLog commonEventLog = messageModels.get(i);
            commonLogs.add(commonEventLog);
        }
        if (!commonLogs.isEmpty()) {
            return createCommonNode(commonLogs);
        }

        Log.e(TAG, "packEventLogToJson iLogMap.isEmpty() && sLogs.isEmpty() && cLogs.isEmpty() && commonLogs.isEmpty(), continue;");
        return null;
    }

    /**
     * Create common event node.
     * 
     * @param commonLogs
     * @return
     */
    private static JSONArray createCommonNode(List<CommonEventLog> commonLogs, List<Integer> successRowUids,
            List<Integer> failRowUids) {
        JSONArray commonAry = new JSONArray();
        for(CommonEventLog commonEventLog : commonLogs){
            try {
                // A value that is not JSON object text throws here, so that log is left out of the
                // array and its row id goes to failRowUids; rows 4, 5 and 6 with row 5 malformed
                // give two array elements, success [4, 6] and fail [5].
                JSONObject eventLogValue = new JSONObject(commonEventLog.getValue());
                commonAry.put(eventLogValue);
                successRowUids.add(commonEventLog.getDbRowId());
            } catch (JSONException e) {
                int rowId = commonEventLog.getDbRowId();
                failRowUids.add(rowId);
                Log.e(TAG, "createCommonNode, fail, row:" + rowId);
                e.printStackTrace();
            }

        }


        return commonAry;
    }

   
    /**
     * 将所有的数据写入json中
     * 
     * @param commonLogs
     * @return 打包结果
     */
    private static UploadStrategy createCommonNode(List<CommonEventLog> commonLogs) {
        JSONObject jsonObj = new JSONObject();
        List<Integer> allowedRowIds = new ArrayList<Integer>();
        List<Integer> packedRowIds = new ArrayList<Integer>();
        List<Integer> unparsedRowIds = new ArrayList<Integer>();
        try {
            JSONArray commonAry = createCommonNode(commonLogs, packedRowIds, unparsedRowIds);
            // If put fails, the object is still serialized below, just without a data key.
            jsonObj.put("data", commonAry);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return new UploadStrategy(jsonObj.toString(), allowedRowIds, packedRowIds, unparsedRowIds);
    }
}
