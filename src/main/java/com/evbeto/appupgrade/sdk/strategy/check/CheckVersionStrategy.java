/*
 * Performs one version check for a CheckVersionJob and reports the outcome through
 * ICheckVersionStrategyCb. It opens the check-version stream with HttpUtils and reads it into a
 * string. It then parses that string with VersionParser and calls exactly one of onError,
 * noVersion or hasVersion. When a version is found, it also reports event 10 for that version.
 */
package com.evbeto.appupgrade.sdk.strategy.check;

import android.text.TextUtils;

import com.evbeto.appupgrade.sdk.exception.AppUpgradeException;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeNetException;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeParserException;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.net.CheckVersionJob;
import com.evbeto.appupgrade.sdk.net.HttpUtils;
import com.evbeto.appupgrade.sdk.net.parser.VersionParser;
import com.evbeto.appupgrade.sdk.utils.Log;

import java.io.InputStream;

public class CheckVersionStrategy implements ICheckVersionStrategy {

    @Override
    public void checkVersion(CheckVersionJob job, ICheckVersionStrategyCb cb) {
        // Stays null when either exception is caught, so network and read failures both end in
        // onError(104).
        String responseContent = null;
        InputStream inputStream;
        try {
            inputStream = HttpUtils.openCheckVersionStream(job.getContext(),
                    job.getRequest(), job.getPackageName());
            responseContent = HttpUtils.parse(inputStream);
        } catch (AppUpgradeNetException e) {
            e.printStackTrace();
        } catch (AppUpgradeException e) {
            e.printStackTrace();
        }
        if (responseContent == null) {
            cb.onError(104);
            return;
        }

        VersionParser parser = new VersionParser(job.getContext(), job.getPackageName());
        try {
            NewVersion version = parser
                    .parseVersion(responseContent);
            // The parser sets versionCode and releaseNotes from optional JSON fields, so a 0 code
            // or empty notes means the response described no usable version.
            if (version.getVersionCode() == 0 || TextUtils.isEmpty(version.getReleaseNotes())) {
                cb.noVersion();
            } else {
                // The callback runs before the event report, so a failed report is only logged and
                // never changes the result the caller sees.
                cb.hasVersion(version);
                try {
                    HttpUtils
                            .reportVersionEvent(job.getContext(),
                                    10,
                                    version);
                } catch (AppUpgradeNetException e) {
                    Log.e("CheckVersionStrategy", "checkversion upload error: ");
                }
            }
        } catch (AppUpgradeParserException e) {
            Log.e("CheckVersionStrategy", "checkversion parser error: " + responseContent);
            // A malformed response gets the same code, 104, as a failed request.
            cb.onError(104);
        }
    }
}
