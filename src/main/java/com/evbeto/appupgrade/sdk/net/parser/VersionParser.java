/*
 * Builds an SSUINewVersion from the JSON text returned by a version check. The "status" field
 * chooses the path: 1000 returns an empty version, 1002 fills in patch download fields, and 1001
 * fills in full-package fields. A 1002 response falls back to 1001 when it has no patch object or
 * when UpgradeHelper.isRecorded reports its "ptid". A response without "data" or "full" returns
 * early with only what was set so far. Only a complete parse reaches the final step, which stores
 * the md5 of the currently installed APK as the old-APK md5 that PatchJob checks against.
 */
package com.evbeto.appupgrade.sdk.net.parser;

import android.content.Context;

import com.evbeto.appupgrade.impl.UpgradeHelper;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeParserException;
import com.evbeto.appupgrade.sdk.logic.vo.SSUINewVersion;
import com.evbeto.appupgrade.sdk.utils.CommonUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionParser {

    private Context mContext;
    private String mPackageName;

    public VersionParser(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
    }

    public SSUINewVersion parseVersion(String content) throws AppUpgradeParserException {

        SSUINewVersion version = new SSUINewVersion();

        try {

            JSONObject json = new JSONObject(content);
            // optInt yields 0 for a missing status, which matches neither 1002 nor 1001, so only
            // the common fields below get set.
            int status = json.optInt("status");
            if (status == 1000) {
                return version;
            }

            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return version;
            }

            // Missing keys become 0 or an empty string; CheckVersionStrategy treats a versionCode
            // of 0 or empty release notes as no new version.
            version.setVersionCode(data.optInt("vc"));
            version.setVersionName(data.optString("vn"));
            version.setReleaseNotes(data.optString("rn"));
            version.setUpdateMode(data.optInt("um"));

            JSONObject full = data.optJSONObject("full");

            if (full == null) {
                return version;
            }

            if (status == 1002) {

                JSONObject patch = data.optJSONObject("patch");
                if (patch == null) {
                    status = 1001;
                } else if (UpgradeHelper.isRecorded(mContext, patch.optLong("ptid"))) {
                    status = 1001;
                } else {
                    version.setMd5(patch.optString("pm"));
                    version.setDownloadUrl(patch.optString("pu"));
                    version.setFileSize(patch.optLong("ps"));
                    version.setExpireTime(patch.optLong("ptid"));
                    // The full-package md5 is kept alongside the patch md5 so the rebuilt APK can
                    // be verified after patching.
                    version.setFullPackageMd5(full.optString("fm"));
                    version.setPublishTime(full.optLong("fs"));
                    version.setForceUpdate(true);
                }

            }

            // Runs both for a direct 1001 and for a 1002 that fell back, and overwrites the same
            // download fields with full-package values.
            if (status == 1001) {
                version.setMd5(full.optString("fm"));
                version.setDownloadUrl(full.optString("fu"));
                version.setFileSize(full.optLong("fs"));
                version.setPublishTime(full.optLong("fs"));
                version.setExpireTime(full.optLong("fid"));
                version.setForceUpdate(false);
            }

        } catch (JSONException e) {
            // The raw response is carried in the exception so callers can log it.
            throw new AppUpgradeParserException(content);
        }

        String nearestVersionPath = CommonUtils.getApkFilePath(mContext, mPackageName);
        // The scheme is removed so the value can be opened as a plain File path.
        nearestVersionPath = CommonUtils.removeFileScheme(nearestVersionPath);
        version.setOldApkMd5(CommonUtils.getFileMd5(new File(nearestVersionPath)));
        return version;
    }
}
