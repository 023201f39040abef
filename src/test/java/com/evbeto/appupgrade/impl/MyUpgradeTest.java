/*
 * Robolectric tests that drive MyUpgrade the way the game starts it, against a LocalServer serving
 * a data folder. They check the dialog's state and texts, the checks and Range headers the server
 * recorded, the stored key_state, and the install intent. setUp resets the SDK's singletons by
 * reflection and reports connected Wi-Fi, so each test starts only from stored preferences. Checks
 * and downloads run on other threads, so the helpers keep idling the main looper and polling
 * conditions. The last group calls the parser, the version comparison, resume and restart
 * reconciliation directly.
 */
package com.evbeto.appupgrade.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.IVersionInfo;
import com.evbeto.appupgrade.sdk.R;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeParserException;
import com.evbeto.appupgrade.sdk.logic.AppUpgradeImpl;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.logic.vo.SSUINewVersion;
import com.evbeto.appupgrade.sdk.logic.vo.VersionInfo;
import com.evbeto.appupgrade.sdk.net.AsyncWorkService;
import com.evbeto.appupgrade.sdk.net.parser.VersionParser;
import com.evbeto.appupgrade.sdk.strategy.storage.NewVersionStorageStrategy;
import com.smart.stubs.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The upgrade job as the game shell starts it (CocosGameManager.startUpgradeCheck), against the
 * local server of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class MyUpgradeTest {
    /**
     * Holds the bytes every downloaded file is compared with, and the bytes serverData copies into
     * a temporary server folder.
     */
    private static final File PACKAGE = new File("stubs/data/upgrade/com.smart.game.hulumanor/2_1.1.apk");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context app;
    /**
     * The dialog is shown from this activity, and the install intent is recorded as started from
     * it.
     */
    private Activity activity;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Runs first so that singletons and the cached dialog left by the previous test do not
        // leak into this one.
        restartSdk();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts every test on connected Wi-Fi. Tests that need no network call setNetwork(null)
        // themselves.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // server stays null in tests that never start one, such as the parser and version tests.
        if (server != null) {
            server.stop();
        }
    }

    // --- the job -------------------------------------------------------------------------------

    @Test
    public void noNewerPackageShowsNoDialog() throws Exception {
        // The server holds only a 1.0 package, while the check reports version code 1, so the
        // check finds nothing newer.
        startServer(serverData("1_1.0.apk", null));
        startUpgradeCheck();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends only after exactly one check and a stored key_state of "1".
                // Asserting no dialog before that point would pass too early.
                return server.upgrade.getChecks().size() == 1 && "1".equals(sdkState());
            }
        });

        assertNull(ShadowDialog.getLatestDialog());
        // Holds the query parameters of the first recorded check: package, channel, installed
        // version code and patch flag.
        Map<String, String> query = server.upgrade.getChecks().get(0);
        assertEquals(app.getPackageName(), query.get("p"));
        assertEquals("official", query.get("c"));
        assertEquals("1", query.get("vc"));
        assertEquals("0", query.get("pt")); // no patch library: full packages only
    }

    @Test
    public void newerPackageIsShownDownloadedVerifiedAndInstalled() throws Exception {
        // The full stubs data folder, which holds the 1.1 package together with its notes.
        startServer(new File("stubs/data"));
        UpgradeDialog dialog = checkAndWaitForDialog();

        // The title carries the version name in brackets and the message carries the release
        // notes. A non-forced update keeps the later button visible.
        assertTrue(text(dialog, R.id.title).contains("【V1.1】"));
        assertTrue(text(dialog, R.id.message).contains("新增庄园玩法"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.no).getVisibility());
        assertEquals(app.getString(R.string.update_now), text(dialog, R.id.yes));

        Intent install = clickYesAndWaitForInstall(dialog);

        File downloaded = downloadedFile();
        // The downloaded file must match the server's package byte for byte.
        assertArrayEquals(Files.readAllBytes(PACKAGE.toPath()), Files.readAllBytes(downloaded.toPath()));
        // One download request with an empty Range header, meaning the download started from zero.
        assertEquals(Collections.singletonList(""), server.upgrade.getRanges());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI comes from a FileProvider whose authority is the package name plus
        // ".com.myappupgrade.sdk.provider", and its path ends with the downloaded file's name.
        assertEquals(app.getPackageName() + ".com.myappupgrade.sdk.provider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(downloaded.getName()));
        assertEquals(State.INSTALL_ERROR, dialog.getState()); // no silent install: the system installer
    }

    @Test
    public void forcedUpdateHidesLater() throws Exception {
        // The notes set um to 1, which marks the update as forced.
        startServer(serverData("2_1.1.apk", "{\"rn\":\"必须更新\",\"um\":1}"));
        UpgradeDialog dialog = checkAndWaitForDialog();

        // With a forced update the later button is gone and only the update button remains.
        assertEquals(View.GONE, dialog.findViewById(R.id.no).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.yes).getVisibility());
    }

    @Test
    public void packageNotMatchingItsMd5EndsInDownloadError() throws Exception {
        File data = serverData("2_1.1.apk", null);
        startServer(data);
        final UpgradeDialog dialog = checkAndWaitForDialog();
        // the package changes on the server after the check: same size, other bytes
        byte[] bytes = Files.readAllBytes(PACKAGE.toPath());
        // Flips the lowest bit of the last byte. The size stays the same, so only the MD5 check
        // can catch the change.
        bytes[bytes.length - 1] ^= 1;
        // Overwrites the server's copy after the check, so the dialog still holds the old MD5.
        Files.write(new File(data, "upgrade/" + app.getPackageName() + "/2_1.1.apk").toPath(), bytes);

        settleThenClickYes(dialog);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.getState() == State.DOWNLOAD_ERROR;
            }
        });

        // A failed check shows the error toast, deletes the file and starts no installer. After
        // idling, the button offers a restart.
        assertEquals(app.getString(R.string.update_download_error), ShadowToast.getTextOfLatestToast());
        assertFalse(downloadedFile().exists());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        idle();
        assertEquals(app.getString(R.string.update_restart), text(dialog, R.id.yes));
    }

    @Test
    public void noNetworkAtYesPausesWithItsMessage() throws Exception {
        startServer(new File("stubs/data"));
        UpgradeDialog dialog = checkAndWaitForDialog();
        // The network drops after the dialog is shown but before the update button is clicked.
        setNetwork(null);

        settleThenClickYes(dialog);
        idle();

        assertEquals(State.PAUSE, dialog.getState());
        assertEquals(app.getString(R.string.update_check_net), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.update_continue), text(dialog, R.id.yes));
        // No download request reached the server at all.
        assertTrue(server.upgrade.getRanges().isEmpty());
    }

    @Test
    public void serverFailingTheDownloadEndsInDownloadError() throws Exception {
        File data = serverData("2_1.1.apk", null);
        startServer(data);
        final UpgradeDialog dialog = checkAndWaitForDialog();
        // the package is gone from the server after the check: its download answers 404
        new File(data, "upgrade/" + app.getPackageName() + "/2_1.1.apk").delete();

        settleThenClickYes(dialog);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.getState() == State.DOWNLOAD_ERROR;
            }
        });

        assertEquals(app.getString(R.string.update_download_error), ShadowToast.getTextOfLatestToast());
        assertEquals("3", sdkState()); // ready to download again
        // Waits long enough for any automatic retry to show up as a second recorded request.
        Thread.sleep(200);
        assertEquals(1, server.upgrade.getRanges().size()); // asked once, not again and again
        // A reconnect broadcast does not revive a download that ended in error.
        reconnect();
        assertEquals(State.DOWNLOAD_ERROR, dialog.getState());
    }

    @Test
    public void noRoomForThePackageEndsInDownloadError() throws Exception {
        startServer(new File("stubs/data"));
        final UpgradeDialog dialog = checkAndWaitForDialog();
        // the stored version announces more bytes than the storage holds
        NewVersionStorageStrategy storage = new NewVersionStorageStrategy(app, app.getPackageName());
        NewVersion version = storage.getNewVersion();
        // Long.MAX_VALUE / 4 is about 2.3e18 bytes, more than any storage holds. It is saved back
        // so the SDK reads it when the update button is clicked.
        version.setFileSize(Long.MAX_VALUE / 4);
        storage.saveNewVersion(version);

        settleThenClickYes(dialog);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.getState() == State.DOWNLOAD_ERROR;
            }
        });

        assertEquals("3", sdkState());
        // The download fails before any request is sent, and the SDK is left ready to download
        // again.
        assertTrue(server.upgrade.getRanges().isEmpty());
    }

    @Test
    public void reconnectShowsNoDownloadThatIsNotRunning() throws Exception {
        startServer(new File("stubs/data"));
        UpgradeDialog dialog = checkAndWaitForDialog();
        // A reconnect before any download leaves the dialog in CHECK.
        reconnect();
        assertEquals(State.CHECK, dialog.getState());

        setNetwork(null);
        // Clicking the update button while offline pauses the download. The reconnect that follows
        // does not resume it by itself.
        settleThenClickYes(dialog);
        idle();
        reconnect();
        assertEquals(State.PAUSE, dialog.getState());
        // Continue downloads now
        clickYesAndWaitForInstall(dialog);
        // Only one Range request was made, so the paused attempt sent nothing.
        assertEquals(1, server.upgrade.getRanges().size());
    }

    // --- the rules it rests on -------------------------------------------------------------------

    @Test
    public void versionWithMoreSegmentsIsNewer() {
        // isVersionAtLeast(a, b) is true when a is b or newer. When the shared segments are equal,
        // the version with more segments counts as newer, so 1.1.1 is newer than 1.1.
        assertFalse(UpgradeHelper.isVersionAtLeast("1.1", "1.1.1"));
        assertTrue(UpgradeHelper.isVersionAtLeast("1.1.1", "1.1"));
        assertTrue(UpgradeHelper.isVersionAtLeast("1.1", "1.1"));
        assertFalse(UpgradeHelper.isVersionAtLeast("1.1", "1.2"));
    }

    @Test
    public void parserReadsEachStatus() throws Exception {
        VersionParser parser = new VersionParser(app, app.getPackageName());
        String full = "\"full\":{\"fm\":\"F5\",\"fu\":\"http://h/f.apk\",\"fs\":530,\"fid\":7}";
        String data = "{\"vc\":2,\"vn\":\"1.1\",\"rn\":\"n\",\"um\":1," + full
                + ",\"patch\":{\"pm\":\"P5\",\"pu\":\"http://h/p.patch\",\"ps\":40,\"ptid\":9}}";

        // Status 1000 gives a version with code 0, meaning no update.
        assertEquals(0, parser.parseVersion("{\"status\":1000,\"data\":" + data + "}").getVersionCode());

        // Status 1001 reads the full-package block: fu, fm and fs become the download URL, MD5 and
        // size. Even with um at 1, isForceUpdate is false.
        SSUINewVersion v = parser.parseVersion("{\"status\":1001,\"data\":" + data + "}");
        assertEquals(2, v.getVersionCode());
        assertEquals("1.1", v.getReleaseNotes()); // the version name
        assertEquals("n", v.getReleaseNotesField());
        assertEquals(1, v.getUpdateMode());
        assertEquals("http://h/f.apk", v.getDownloadUrl());
        assertEquals("F5", v.getMd5());
        assertEquals(530, v.getFileSize());
        assertFalse(v.isForceUpdate());

        // Status 1002 takes the patch block instead, keeps the full MD5 under getFullPackageMd5,
        // and reports isForceUpdate true.
        SSUINewVersion patch = parser.parseVersion("{\"status\":1002,\"data\":" + data + "}");
        assertEquals("http://h/p.patch", patch.getDownloadUrl());
        assertEquals("P5", patch.getMd5());
        assertEquals("F5", patch.getFullPackageMd5());
        assertEquals(40, patch.getFileSize());
        assertEquals(530, patch.getPublishTime());
        assertTrue(patch.isForceUpdate());

        // a patch that fired out (its result failed the full MD5) is not taken again: the full package is
        final SSUINewVersion firedOut = patch;
        UpgradeHelper.recordFireOutVersion(app, new IVersionInfo() {
            public VersionInfo getNewVersion() {
                return new VersionInfo(firedOut);
            }
        });
        // After the patch is recorded as fired out, the same 1002 answer gives the full package's
        // URL.
        UpgradeHelper.recordFireOut(app);
        assertEquals("http://h/f.apk", parser.parseVersion("{\"status\":1002,\"data\":" + data + "}").getDownloadUrl());

        try {
            // Text that is not JSON must throw AppUpgradeParserException, and fail() catches the
            // case where nothing is thrown.
            parser.parseVersion("<html>");
            fail();
        } catch (AppUpgradeParserException expected) {
        }
    }

    @Test
    public void downloadResumesFromTheLocalLength() throws Exception {
        startServer(new File("stubs/data"));
        // a download cut off after 200 bytes
        File partial = downloadedFile();
        partial.getParentFile().mkdirs();
        byte[] bytes = Files.readAllBytes(PACKAGE.toPath());
        FileOutputStream out = new FileOutputStream(partial);
        // Writes only the first 200 bytes of the package.
        out.write(bytes, 0, 200);
        out.close();
        // Points the SDK's stored download filename at the partial file, so the download continues
        // from it.
        prefs().edit().putString("key_download_local_filename", partial.getAbsolutePath()).commit();

        UpgradeDialog dialog = checkAndWaitForDialog();
        clickYesAndWaitForInstall(dialog);

        // The single request asks for bytes=200-, and the finished file equals the whole package.
        assertEquals(Collections.singletonList("bytes=200-"), server.upgrade.getRanges());
        assertArrayEquals(bytes, Files.readAllBytes(partial.toPath()));
    }

    @Test
    public void storedStateIsReconciledAtRestart() throws Exception {
        // stored state -> state after a restart of the SDK
        String[][] cases = {{"2", "1"}, {"4", "3"}, {"5", "3"}, {"6", "3"}, {"7", "7"}};
        // For each case the test stores a key_state, restarts the SDK, and lets getVersionInfo
        // reconcile it. The stored value goes into the message so a failure shows which case
        // broke.
        for (String[] c : cases) {
            prefs().edit().putString("key_state", c[0]).commit();
            restartSdk();
            AppUpgrade.with(app, app.getPackageName()).getVersionInfo();
            assertEquals("stored " + c[0], c[1], sdkState());
        }
        // a completed download of a version not newer than the installed one is done with
        SSUINewVersion installed = new SSUINewVersion();
        installed.setVersionCode(1);
        new NewVersionStorageStrategy(app, app.getPackageName()).saveNewVersion(installed);
        prefs().edit().putString("key_state", "7").commit();
        restartSdk();
        AppUpgrade.with(app, app.getPackageName()).getVersionInfo();
        assertEquals("1", sdkState());
        // an empty package name is the app's own: its stored state is the one reconciled
        prefs().edit().putString("key_state", "2").commit();
        restartSdk();
        AppUpgrade.with(app, "").getVersionInfo();
        assertEquals("1", sdkState());
    }

    @Test
    public void downloadedPackageIsOfferedForInstallAfterRestart() throws Exception {
        startServer(new File("stubs/data"));
        // Completes one full download, then restarts the SDK and uses a fresh activity, as after
        // restarting the app.
        clickYesAndWaitForInstall(checkAndWaitForDialog());
        restartSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        UpgradeDialog dialog = checkAndWaitForDialog();

        // The dialog opens ready to install, with the install texts on the button and the message.
        assertEquals(State.INSTALL, dialog.getState());
        assertEquals(app.getString(R.string.update_install), text(dialog, R.id.yes));
        assertEquals(app.getString(R.string.update_install_txt), text(dialog, R.id.message));
        Intent install = clickYesAndWaitForInstall(dialog);
        assertTrue(install.getData().getPath().endsWith(downloadedFile().getName()));
        assertEquals(1, server.upgrade.getRanges().size()); // not downloaded again
    }

    // --- helpers ---------------------------------------------------------------------------------

    /** As CocosGameManager.startUpgradeCheck calls it. */
    private void startUpgradeCheck() {
        // init, incremental upgrade, the official channel, then the check, in the order the game
        // uses. checVersion is named as it stands.
        MyUpgrade.getInstance().init(activity);
        MyUpgrade.getInstance().setIsIncUpgrade(true);
        MyUpgrade.getInstance().setChannel("official");
        MyUpgrade.getInstance().checVersion();
    }

    private UpgradeDialog checkAndWaitForDialog() throws Exception {
        // Counting the checks beforehand means a check from an earlier call cannot end this wait.
        final int before = server.upgrade.getChecks().size();
        startUpgradeCheck();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for a new check and for the latest dialog to be an UpgradeDialog that is
                // showing.
                return server.upgrade.getChecks().size() > before && ShadowDialog.getLatestDialog() instanceof UpgradeDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (UpgradeDialog) ShadowDialog.getLatestDialog();
    }

    private Intent clickYesAndWaitForInstall(UpgradeDialog dialog) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        settleThenClickYes(dialog);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // 1010 is the request code the SDK uses when it starts the installer.
        assertEquals(1010, started.requestCode);
        return started.intent;
    }

    /** The dialog clears stale downloads on a thread of its own when it opens; let it end first. */
    private void settleThenClickYes(UpgradeDialog dialog) throws Exception {
        Thread.sleep(200);
        idle();
        dialog.findViewById(R.id.yes).performClick();
    }

    private void startServer(File data) throws Exception {
        server = LocalServer.start(0, data);
        // the check-url setting (meta-data APPUPGRADE_CHECK_URL) points at this server
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("APPUPGRADE_CHECK_URL", server.baseUrl() + "/upgrade/check");
    }

    /** A server folder holding one package (the test package's bytes) and its notes. */
    private File serverData(String name, String notes) throws Exception {
        // Mirrors the stubs layout of upgrade/<package>/ and returns the root folder that the
        // server serves.
        File dir = new File(tmp.getRoot(), "upgrade/" + RuntimeEnvironment.getApplication().getPackageName());
        dir.mkdirs();
        Files.copy(PACKAGE.toPath(), new File(dir, name).toPath());
        if (notes != null) {
            // Notes go in a .json file with the package's base name, for example 2_1.1.json.
            Files.write(new File(dir, name.replace(".apk", ".json")).toPath(), notes.getBytes("UTF-8"));
        }
        return tmp.getRoot();
    }

    private File downloadedFile() {
        // The name is the package name plus "_1.1.apk", inside the SDK's download folder.
        return new File(UpgradeHelper.getDownloadDir(app), app.getPackageName() + "_1.1.apk");
    }

    private SharedPreferences prefs() {
        // The SDK keeps its state in a preferences file named after the package.
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    private String sdkState() {
        // Returns "" when no state has been stored yet.
        return prefs().getString("key_state", "");
    }

    private void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // null makes getActiveNetworkInfo return null, which the code under test treats as no
        // network.
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** The network is back: connected, and the change is broadcast. */
    private void reconnect() {
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Sending the broadcast lets connectivity receivers react. The idle call then delivers it
        // on the main looper before the test asserts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static String text(UpgradeDialog dialog, int id) {
        return String.valueOf(((TextView) dialog.findViewById(id)).getText());
    }

    private static void idle() {
        // Runs every task queued on the main looper, including dialog updates posted from other
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds, each idling and then sleeping 10 ms, which is roughly ten seconds
        // before the test fails.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** A new start of the app: the SDK's singletons are made again from what is stored. */
    private static void restartSdk() throws Exception {
        set(AppUpgrade.class, null, "sAppUpgrade", null);
        set(AppUpgradeImpl.class, null, "sInstance", null);
        set(AsyncWorkService.class, null, "sAsyncWorkService", null);
        set(NetworkMonitor.class, NetworkMonitor.getInstance(), "registered", false);
        // The MyUpgrade instance itself is kept. Its fields go back to their defaults so the next
        // init builds everything again from stored data.
        MyUpgrade upgrade = MyUpgrade.getInstance();
        for (String name : Arrays.asList("mAppUpgrade", "myDialog", "mNewVersionInfo", "mDownloadManager")) {
            set(MyUpgrade.class, upgrade, name, null);
        }
        set(MyUpgrade.class, upgrade, "mInit", false);
        set(MyUpgrade.class, upgrade, "mIsPatchFireOut", false);
        // Clears the remembered dialog, so the waits only see dialogs opened after this point.
        ShadowDialog.reset();
        // FileProvider keeps its roots by authority, and each test has its own external storage
        ((Map<?, ?>) get(FileProvider.class, "sCache")).clear();
    }

    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Passing null reads a static field.
        return field.get(null);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // target is null for static fields, and the owning instance for instance fields.
        field.set(target, value);
    }
}
