/*
 * Checks a downloaded file's MD5 against the digest carried by the version.
 */
package com.evbeto.appupgrade.sdk.strategy.verify;

import android.content.Context;

import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.logic.vo.SSUINewVersion;
import com.evbeto.appupgrade.sdk.utils.CommonUtils;

/**
 * Default check: the file's MD5 against the version's; a package made from a patch against the
 * full package's MD5.
 */
public class VerifyFileStrategy implements IVerifyFileStrategy {

    @Override
    public boolean verify(Context context, NewVersion newVersion, String path) {
        // Only SSUINewVersion carries digests, so any other version type fails the check.
        if (!(newVersion instanceof SSUINewVersion)) {
            return false;
        }
        SSUINewVersion version = (SSUINewVersion) newVersion;
        // When isForceUpdate is true the full-package digest is used, otherwise the plain one.
        String md5 = version.isForceUpdate() ? version.getFullPackageMd5() : version.getMd5();
        return CommonUtils.isMd5Match(path, md5);
    }
}
