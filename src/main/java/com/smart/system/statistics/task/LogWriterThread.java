/*
 * Moves event and source attribute writes off the caller's thread onto one background looper
 * thread shared by the process. A message with what 1 carries a CommonEventLog and one with what 2
 * carries a StatisticsBean. Each is turned into ContentValues and inserted through the content
 * resolver at StatisticsProvider's common or source attribute URI. Upload requests become an
 * update on the upload_log URI whose selection is the source id; postUploadLog runs on whichever
 * thread calls it.
 */
package com.smart.system.statistics.task;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.smart.system.statistics.db.StatisticsProvider;
import com.smart.system.statistics.model.CommonEventLog;
import com.smart.system.statistics.model.StatisticsBean;
import com.smart.system.statistics.util.SdkLog;

public final class LogWriterThread extends HandlerThread implements Handler.Callback {

    private static volatile LogWriterThread instance;
    private Handler handler;

    private Context context;

    /**
     * start() must come before getLooper(), which blocks until the thread has prepared its looper;
     * the handler is then bound to this thread, with this class as its callback.
     */
    private LogWriterThread() {
        super("STATISTICS Thread");
        start();
        handler = new Handler(getLooper(), this);
    }

    private LogWriterThread(Context context) {
        this();
        this.context = context;
    }

    /**
     * Double-checked locking on a volatile field; the context from the first call is kept for
     * every later insert.
     */
    public static LogWriterThread getInstance(Context context) {
        if (instance == null) {
            synchronized (LogWriterThread.class) {
                if (instance == null) {
                    instance = new LogWriterThread(context);
                }
            }
        }
        return instance;
    }

    private void handleSourceAttr(Message msg) {
        if (msg.obj != null) {
            StatisticsBean statisticsBean = (StatisticsBean) msg.obj;
            Uri uri = StatisticsProvider.getUri(context, "Smart_System_Statistics_source_attribute");
            context.getContentResolver().insert(uri, toSourceValues(statisticsBean));
            SdkLog.logDebug( "LoggerThread",
                    "saveSourceAttr ");
        }
    }

    private ContentValues toLogValues(CommonEventLog commonEventLog) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("value", commonEventLog.getValue());
        // The event's source goes into the form column, which the provider may rewrite to the
        // unique source before storing.
        contentValues.put("form", commonEventLog.getSource());
        return contentValues;
    }

    private ContentValues toSourceValues(StatisticsBean bean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("url", bean.getUrl());
        contentValues.put("interval", bean.getInterval());
        contentValues.put("upload_time", bean.getUploadTime());
        contentValues.put("mode", bean.getMode());
        // These column names match the keys StatisticsProvider reads back when it caches the bean.
        contentValues.put("form", bean.getFromId());
        contentValues.put("version", bean.getVersion());
        return contentValues;
    }

    private void handleContentLog(Message msg) {
        if (msg.obj != null) {
            CommonEventLog commonEventLog = (CommonEventLog) msg.obj;
            SdkLog.logDebug( "LoggerThread",
                    "saveContentLog : " + commonEventLog.toString());
            Uri uri = StatisticsProvider.getUri(context, "Smart_System_Statistics_common");
            context.getContentResolver().insert(uri, toLogValues(commonEventLog));
        }
    }

    public void postContentLog(CommonEventLog log) {
        Message msg = handler.obtainMessage(1);
        msg.obj = log;
        handler.sendMessage(msg);
    }

    public void postSourceAttr(StatisticsBean from) {
        Message msg = handler.obtainMessage(2);
        msg.obj = from;
        handler.sendMessage(msg);
    }


    public void postUploadLog(String fromIdentity) {
        Uri uploadLogUri = StatisticsProvider.getUri(context, "upload_log");
        context.getContentResolver().update(uploadLogUri, null, fromIdentity, null);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // While the thread is interrupted, messages are still taken off the queue but dropped
        // unprocessed. Returning false lets Handler.handleMessage run too, which does nothing for
        // a plain Handler.
        if (!Thread.currentThread().isInterrupted()) {
            switch (msg.what) {
                case 0:
                    String fromIdentity = (String) msg.obj;
                    postUploadLog(fromIdentity);
                    break;
                case 1:
                    handleContentLog(msg);
                    break;
                case 2:
                    handleSourceAttr(msg);
                    break;
            }
        }
        return false;
    }
}
