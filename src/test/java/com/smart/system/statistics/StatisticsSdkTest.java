/*
 * Drives the statistics SDK against a LocalServer. Events go through StatisticsAgent to the writer
 * thread, which stores them asynchronously in the common table, so the helpers poll that table
 * through the provider, up to 100 times at 50 ms apart. Uploads are asked for through
 * LogWriterThread and run as TaskManager tasks; drainUploadTasks waits for them by queueing a
 * marker task behind them. The tests then check what the server received, which rows stay behind
 * and the source attribute columns. The database survives between tests, so forms are unique per
 * test, and tearDown removes mode-2 sources.
 */
package com.smart.system.statistics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.smart.stubs.server.LocalServer;
import com.smart.system.statistics.db.StatisticsDbHelper;
import com.smart.system.statistics.db.StatisticsProvider;
import com.smart.system.statistics.model.StatisticsBean;
import com.smart.system.statistics.task.LogWriterThread;
import com.smart.system.statistics.task.Task;
import com.smart.system.statistics.task.TaskManager;
import com.smart.system.statistics.upload.UploadStatisticsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatisticsSdkTest {
    private Context context;
    private LocalServer server;

    /**
     * The writer is reset first so events go through this test's application. The upload that init
     * sets off is drained before any test logs anything.
     */
    @Before
    public void setUp() throws Exception {
        StatisticsTestSupport.freshWriter();
        context = RuntimeEnvironment.getApplication();
        server = LocalServer.start(0, new File("stubs/data"));
        StatisticsSdk.getInstance().init(context);
        drainUploadTasks(); // the upload that the provider starts with the app
    }

    @After
    public void tearDown() {
        server.stop();
        // the database outlives the test: no unique source may redirect the next test's events
        StatisticsDbHelper.getInstance(context).getWritableDatabase()
                .delete("Smart_System_Statistics_source_attribute", "mode=2", null);
    }

    /**
     * Registers the source in mode 1 and logs event 1 at once, so each registered form already
     * holds one row; one more event makes 2.
     */
    private void register(String form, String url, long interval) throws Exception {
        StatisticsBean bean = new StatisticsBean(form, "1.0");
        bean.setUrl(url);
        bean.setMode(1);
        bean.setInterval(interval);
        StatisticsSdk.getInstance().registerSource(bean);
        logEvent(form, 1); // a first event makes sure the writer has stored the source
    }

    /** Registers a source in the given mode without an event and waits until the writer stored it. */
    private void registerInMode(String form, String url, int mode) throws Exception {
        StatisticsBean bean = new StatisticsBean(form, "1.0");
        bean.setUrl(url);
        bean.setMode(mode);
        StatisticsSdk.getInstance().registerSource(bean);
        for (int i = 0; i < 100 && attr(form, "mode") != mode; i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Returns -1 when no attribute row exists for the form.
     */
    private long attr(String form, String column) {
        Cursor c = context.getContentResolver().query(
                StatisticsProvider.getUri(context, "Smart_System_Statistics_source_attribute"), null, "form=?", new String[]{form}, null);
        long value = c.moveToFirst() ? c.getLong(c.getColumnIndex(column)) : -1;
        c.close();
        return value;
    }

    /** Logs an event for form and waits until the writer stored it, under whichever form. */
    private void logEventAnywhere(String form) throws Exception {
        int before = rows(null);
        new StatisticsAgent(context, form).logEvent(8020001, Arrays.asList("a", "b"));
        for (int i = 0; i < 100 && rows(null) == before; i++) {
            Thread.sleep(50);
        }
    }

    private void logEvent(String form, int eventId) throws Exception {
        int before = rows(form);
        new StatisticsAgent(context, form).logEvent(eventId, Arrays.asList("a", "b"));
        for (int i = 0; i < 100 && rows(form) == before; i++) {
            Thread.sleep(50);
        }
    }

    /**
     * A null form counts every row in the common table.
     */
    private int rows(String form) {
        Cursor c = context.getContentResolver().query(StatisticsProvider.getUri(context, "Smart_System_Statistics_common"),
                null, form == null ? null : "form=?", form == null ? null : new String[]{form}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Asks for the upload through the provider, then waits until the upload task has run. */
    private void upload(String form) throws Exception {
        LogWriterThread.getInstance(context).postUploadLog(form);
        drainUploadTasks();
    }

    /**
     * The marker task counts the latch down when it runs. This relies on TaskManager running tasks
     * in order, so that an upload queued earlier has finished by then. The test fails if nothing
     * runs within 30 seconds.
     */
    private static void drainUploadTasks() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        TaskManager.getInstance().submit(new Task() {
            @Override
            protected void doWork() {
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    /**
     * After register's row plus one event there are 2 rows, and both go out in one upload. Index 1
     * of the data array is the later event, 8020001, with first value "a". The query carries the
     * form as f and the package as p, and the rows leave the table.
     */
    @Test
    public void loggedEventIsUploadedToServerAndLeavesTable() throws Exception {
        register("9001", server.baseUrl() + "/statistics/log?", 0);
        logEvent("9001", 8020001);
        assertEquals(2, rows("9001"));

        upload("9001");

        assertEquals(1, server.statistics.getUploads().size());
        com.smart.stubs.server.StatisticsHandler.Upload sent = server.statistics.getUploads().get(0);
        assertEquals("9001", sent.params.get("f"));
        assertEquals(context.getPackageName(), sent.params.get("p"));
        JSONObject last = new JSONObject(sent.body).getJSONArray("data").getJSONObject(1);
        assertEquals(8020001, last.getInt("e"));
        assertEquals("a", last.getString("v1"));
        assertEquals(0, rows("9001"));
    }

    /**
     * A path the server does not know and a stopped server both leave the registered row in place.
     * In the second case the server records no upload.
     */
    @Test
    public void failedUploadKeepsRows() throws Exception {
        register("9002", server.baseUrl() + "/no/such/path?", 0);
        upload("9002"); // non-2xx answer
        assertEquals(1, rows("9002"));

        register("9003", server.baseUrl() + "/statistics/log?", 0);
        server.stop(); // server down
        upload("9003");
        assertEquals(1, rows("9003"));
        assertEquals(0, server.statistics.getUploads().size());
    }

    /**
     * The interval is 3600000 ms, one hour. The first upload goes out because upload_time was 0,
     * while the event logged next stays held back. The 10005 rows inserted later make the table at
     * least 10006 rows, so trimming to 10000 drops at least 6 of the oldest, including the 9004
     * row that came before them all.
     */
    @Test
    public void intervalHoldsBackUploadAndTableIsTrimmed() throws Exception {
        register("9004", server.baseUrl() + "/statistics/log?", 3600000L);
        upload("9004"); // first upload: upload_time was 0
        assertEquals(1, server.statistics.getUploads().size());
        logEvent("9004", 8020003);
        upload("9004"); // within the hour: held back
        assertEquals(1, server.statistics.getUploads().size());
        assertEquals(1, rows("9004"));

        SQLiteDatabase db = StatisticsDbHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < 10005; i++) {
            db.execSQL("insert into Smart_System_Statistics_common(value, form) values (?, ?)", new Object[]{"{}", "9005"});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        UploadStatisticsManager.getInstance().deleteOutOfRange("Smart_System_Statistics_common");
        Cursor c = db.rawQuery("select count(*) from Smart_System_Statistics_common", null);
        c.moveToFirst();
        assertEquals(10000, c.getInt(0));
        c.close();
        assertEquals(0, rows("9004")); // the oldest rows went first
    }

    /**
     * With 9101 as the mode-2 source, an event from the mode-0 form 9103 is stored under 9101.
     * Once 9101 turns to mode 1, the two later events go to 9102, the mode-2 source inserted by
     * hand, and none under 9103.
     */
    @Test
    public void modeZeroEventsAreStoredUnderTheUniqueSource() throws Exception {
        String url = server.baseUrl() + "/statistics/log?";
        registerInMode("9101", url, 2);
        registerInMode("9103", url, 0);
        logEventAnywhere("9103");
        assertEquals(1, rows("9101"));

        // a unique source stored by an earlier run, while this run's one turns plain
        StatisticsDbHelper.getInstance(context).getWritableDatabase().execSQL(
                "insert into Smart_System_Statistics_source_attribute(form, upload_time, url, interval, mode, version)"
                        + " values ('9102', 0, ?, 0, 2, '1.0')", new Object[]{url});
        registerInMode("9101", url, 1);
        logEventAnywhere("9103");
        logEventAnywhere("9103");
        assertEquals(2, rows("9102"));
        assertEquals(0, rows("9103"));
    }

    /**
     * Events logged before any mode-2 source exists stay under 9112. The upload of 9112 goes out
     * with f=9111, empties 9112's rows and stamps upload_time on 9112 only, while 9111 keeps 0.
     */
    @Test
    public void modeZeroRowsAreSentUnderTheUniqueSourceAndStampTheirOwnForm() throws Exception {
        registerInMode("9112", null, 0);
        logEvent("9112", 8020001); // no unique source yet: stored under its own form
        logEvent("9112", 8020002);
        registerInMode("9111", server.baseUrl() + "/statistics/log?", 2); // holds no rows

        upload("9112");

        assertEquals(1, server.statistics.getUploads().size());
        assertEquals("9111", server.statistics.getUploads().get(0).params.get("f"));
        assertEquals(0, rows("9112"));
        assertTrue(attr("9112", "upload_time") > 0); // the next trigger within the interval waits
        assertEquals(0, attr("9111", "upload_time"));
    }
}
