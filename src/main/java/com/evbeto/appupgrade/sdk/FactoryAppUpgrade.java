/*
 * Creates the IAppUpgrade delegate by calling AppUpgradeImpl's declared getInstance(Context,
 * String) through reflection. setAccessible lets the call reach the method even if it is not
 * public. The three reflection exceptions are logged with their full stack trace and yield null;
 * any other exception reaches the caller.
 */
package com.evbeto.appupgrade.sdk;

import android.content.Context;

import com.evbeto.appupgrade.sdk.logic.AppUpgradeImpl;
import com.evbeto.appupgrade.sdk.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FactoryAppUpgrade {
    private static final String TAG = "FactoryAppUpgrade";
    private FactoryAppUpgrade() {}

    /**
     * Prints the stack trace into a string buffer so the whole trace goes out in one log call.
     */
    private static String exceptionToString(Exception ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    protected static IAppUpgrade getAppUpgrade(Context context, String packageName) {
        IAppUpgrade appUpgrade = null;
        try {
            Method getInstanceMethod = AppUpgradeImpl.class.getDeclaredMethod("getInstance", Context.class, String.class);
            getInstanceMethod.setAccessible(true);
            appUpgrade = (IAppUpgrade) getInstanceMethod.invoke(AppUpgradeImpl.class, context, packageName);
            Log.d(TAG, "appUpgrade hashCode = " + appUpgrade.hashCode());
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, exceptionToString(e));
        }
        return appUpgrade;
    }
}
