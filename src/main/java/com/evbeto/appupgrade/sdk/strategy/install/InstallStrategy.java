/*
 * Installs a package in two ways. The silent form hands the file to SilentInstaller and maps its
 * result onto the callback. The other form builds a view intent for the package file and starts
 * the system installer on the main thread, through the caller's activity when there is one and the
 * given context otherwise.
 */
package com.evbeto.appupgrade.sdk.strategy.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.evbeto.appupgrade.impl.SilentInstaller;
import com.evbeto.appupgrade.sdk.logic.InstallManager;

import java.io.File;

/**
 * Default install: the system installer for the package file, shared through the FileProvider
 * "&lt;package&gt;.com.myappupgrade.sdk.provider" from Android 7 on.
 */
public class InstallStrategy implements IInstallStrategy {
    /**
     * Appended to the app's package name; it must equal the authority of the FileProvider declared
     * for the app, or getUriForFile throws.
     */
    private static final String AUTHORITY = ".com.myappupgrade.sdk.provider";

    @Override
    public void install(Context context, String apkPath, String packageName, final IInstallStrategyCb cb) {
        SilentInstaller.install(context, apkPath, new SilentInstaller.SilentInstallCallback() {
            @Override
            public void onResult(String pkgName, int result) {
                // Any result other than 1 becomes the single error 106; the original result is not
                // passed on.
                if (1 == result) {
                    cb.onSuccess();
                } else {
                    // 106: unknown install error
                    cb.onError(106);
                }
            }
        });
    }

    @Override
    public void install(final Context context, String apkPath, InstallManager.Request request) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(apkPath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY, file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        // jobs run on a pool thread; the installer is started from the main thread
        final Activity activity = request.getActivity();
        final int requestCode = request.getRequestCode();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With an activity, the installer's result comes back to that activity's
                // onActivityResult under requestCode; without one, NEW_TASK is required to start
                // an activity from a context that is not an activity.
                if (activity != null) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }
}
