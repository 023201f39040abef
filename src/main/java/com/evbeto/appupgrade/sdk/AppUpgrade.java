/*
 * Gives the app a single entry point for checking, downloading and installing a new version.
 * with() creates one process-wide AppUpgrade through Builder, which fills in default strategies.
 * Each public call is forwarded to an IAppUpgrade that FactoryAppUpgrade creates on first use from
 * the stored application context and package name. Both lazy steps use double-checked locking on
 * AppUpgrade.class with volatile fields, so threads racing on first use still end up sharing one
 * object.
 */
package com.evbeto.appupgrade.sdk;

import android.content.Context;

import com.evbeto.appupgrade.sdk.logic.CheckManager;
import com.evbeto.appupgrade.sdk.logic.DownloadManager;
import com.evbeto.appupgrade.sdk.logic.InstallManager;
import com.evbeto.appupgrade.sdk.strategy.check.CheckVersionStrategy;
import com.evbeto.appupgrade.sdk.strategy.check.ICheckVersionStrategy;
import com.evbeto.appupgrade.sdk.strategy.connection.ConnectionStrategy;
import com.evbeto.appupgrade.sdk.strategy.connection.IConnectionStrategy;
import com.evbeto.appupgrade.sdk.strategy.download.DownloadStrategy;
import com.evbeto.appupgrade.sdk.strategy.download.IDownloadStrategy;
import com.evbeto.appupgrade.sdk.strategy.executor.ExecutorsStrategy;
import com.evbeto.appupgrade.sdk.strategy.executor.IExecutors;
import com.evbeto.appupgrade.sdk.strategy.install.IInstallStrategy;
import com.evbeto.appupgrade.sdk.strategy.install.InstallStrategy;
import com.evbeto.appupgrade.sdk.strategy.storage.INewVersionStorageStrategy;
import com.evbeto.appupgrade.sdk.strategy.storage.NewVersionStorageStrategy;
import com.evbeto.appupgrade.sdk.strategy.verify.IVerifyFileStrategy;
import com.evbeto.appupgrade.sdk.strategy.verify.VerifyFileStrategy;
import com.evbeto.appupgrade.sdk.utils.CommonUtils;

public class AppUpgrade implements IAppUpgrade {
    /**
     * The delegate that does the actual work; it stays null until the first forwarded call.
     */
    private volatile IAppUpgrade mAppUpgrade;
    /**
     * Holds the application context, which lives as long as the process, so the singleton does not
     * keep an Activity alive.
     */
    private Context mApplicationContext;
    /**
     * Written once under the class lock. It is volatile so a thread passing the unlocked null
     * check sees a fully built object.
     */
    private static volatile AppUpgrade sAppUpgrade;

    private String mPackageName;
    private ICheckVersionStrategy mCheckVersionStrategy;
    private IDownloadStrategy mDownloadStrategy;
    private IVerifyFileStrategy mVerifyFileStrategy;
    private IInstallStrategy mInstallStrategy;
    private INewVersionStorageStrategy mNewVersionStorageStrategy;
    private IExecutors mExecutors;
    private IConnectionStrategy.Factory mConnectionStrategyFactory;

    private AppUpgrade() {
    }

    private AppUpgrade(ICheckVersionStrategy checkVersionStrategy, IDownloadStrategy downloadStrategy,
            IVerifyFileStrategy verifyFileStrategy, IInstallStrategy installStrategy,
            INewVersionStorageStrategy newVersionStorageStrategy, IExecutors executors,
            IConnectionStrategy.Factory connectionStrategyFactory,
            Context context, String packageName) {
        mCheckVersionStrategy = checkVersionStrategy;
        mDownloadStrategy = downloadStrategy;
        mVerifyFileStrategy = verifyFileStrategy;
        mInstallStrategy = installStrategy;
        mNewVersionStorageStrategy = newVersionStorageStrategy;
        mExecutors = executors;
        mConnectionStrategyFactory = connectionStrategyFactory;
        // Because of getApplicationContext, any Context may be passed to with(), including an
        // Activity.
        mApplicationContext = context.getApplicationContext();
        mPackageName = packageName;
    }

    /**
     * The first check avoids locking once the delegate exists. The second check, inside the lock,
     * stops two threads that both saw null from creating two delegates. A null result from the
     * factory is not cached, so the next call tries again.
     */
    private IAppUpgrade getAppUpgrade() {
        if (CommonUtils.isNotNullObject(mAppUpgrade)) {
            return mAppUpgrade;
        }
        synchronized (AppUpgrade.class) {
            if (CommonUtils.isNotNullObject(mAppUpgrade)) {
                return mAppUpgrade;
            }
            mAppUpgrade = FactoryAppUpgrade.getAppUpgrade(mApplicationContext, mPackageName);
        }
        return mAppUpgrade;
    }

    /**
     * Only the first call's context and package name are used; later calls return the same
     * instance whatever they pass. This path always starts from a fresh Builder, so every strategy
     * is its default.
     */
    public static AppUpgrade with(Context context, String packageName) {
        if (sAppUpgrade == null) {
            synchronized (AppUpgrade.class) {
                if (sAppUpgrade == null) {
                    sAppUpgrade = new Builder().build(context, packageName);
                }
            }
        }
        return sAppUpgrade;
    }

    /**
     * These getters expose the strategies fixed at construction; nothing in this class changes
     * them afterwards.
     */
    public ICheckVersionStrategy getCheckVersionStrategy() {
        return mCheckVersionStrategy;
    }

    public IDownloadStrategy getDownloadStrategy() {
        return mDownloadStrategy;
    }

    public IVerifyFileStrategy getVerifyFileStrategy() {
        return mVerifyFileStrategy;
    }

    public IInstallStrategy getInstallStrategy() {
        return mInstallStrategy;
    }

    public INewVersionStorageStrategy getNewVersionStorageStrategy() {
        return mNewVersionStorageStrategy;
    }

    public IExecutors getExecutors() {
        return mExecutors;
    }

    public IConnectionStrategy.Factory getConnectionStrategyFactory() {
        return mConnectionStrategyFactory;
    }

    /**
     * Each of the four interface calls creates the delegate if needed and forwards the request to
     * it unchanged.
     */
    @Override
    public IManager checkAppVersion(CheckManager.Request checkRequest) {
        return getAppUpgrade().checkAppVersion(checkRequest);
    }

    @Override
    public IVersionInfo getVersionInfo() {
        return getAppUpgrade().getVersionInfo();
    }

    @Override
    public IDownloadManager downloadApk(DownloadManager.Request downloadRequest) {
        return getAppUpgrade().downloadApk(downloadRequest);
    }

    @Override
    public IManager installApk(InstallManager.Request request) {
        return getAppUpgrade().installApk(request);
    }

    /**
     * Collects optional strategies; build gives any strategy left unset its default.
     */
    public static class Builder {
        private ICheckVersionStrategy mCheckVersionStrategy;
        private IDownloadStrategy mDownloadStrategy;
        private IVerifyFileStrategy mVerifyFileStrategy;
        private IInstallStrategy mInstallStrategy;
        private INewVersionStorageStrategy mNewVersionStorageStrategy;
        private IExecutors mExecutors;
        private IConnectionStrategy.Factory mConnectionStrategyFactory;

        /**
         * Each setter passes its argument through CommonUtils.checkNotNull with a message naming
         * it, stores the result and returns the builder for chaining.
         */
        public Builder checkVersionStrategy(ICheckVersionStrategy checkVersionStrategy) {
            mCheckVersionStrategy = CommonUtils.checkNotNull(checkVersionStrategy,
                    "checkVersionStrategy is null");
            return this;
        }

        public Builder downloadStrategy(IDownloadStrategy downloadStrategy) {
            mDownloadStrategy = CommonUtils.checkNotNull(downloadStrategy, "downloadStrategy is null");
            return this;
        }

        public Builder verifyFileStrategy(IVerifyFileStrategy verifyFileStrategy) {
            mVerifyFileStrategy = CommonUtils.checkNotNull(verifyFileStrategy, "verifyFileStrategy is null");
            return this;
        }

        public Builder installStrategy(IInstallStrategy installStrategy) {
            mInstallStrategy = CommonUtils.checkNotNull(installStrategy, "installStrategy is null");
            return this;
        }

        public Builder newVersionStorageStrategy(INewVersionStorageStrategy newVersionStorageStrategy) {
            mNewVersionStorageStrategy =
                    CommonUtils.checkNotNull(newVersionStorageStrategy, "newVersionStorageStrategy is null");
            return this;
        }

        public Builder executors(IExecutors executors) {
            mExecutors = CommonUtils.checkNotNull(executors, "executors is null");
            return this;
        }

        /**
         * Accepts only the concrete ConnectionStrategy.Factory, while the field and getter use the
         * IConnectionStrategy.Factory interface.
         */
        public Builder connectionStrategyFactory(ConnectionStrategy.Factory connectionStrategyFactory) {
            mConnectionStrategyFactory =
                    CommonUtils.checkNotNull(connectionStrategyFactory, "connectionStrategyFactory is null");
            return this;
        }

        /**
         * Fills each unset strategy with its default, runs the context and package name through
         * checkNotNull, then calls the private constructor. The storage default is the only one
         * built from the context and package name.
         */
        public AppUpgrade build(Context context, String packageName) {
            if (mCheckVersionStrategy == null) {
                mCheckVersionStrategy = new CheckVersionStrategy();
            }
            if (mDownloadStrategy == null) {
                mDownloadStrategy = new DownloadStrategy();
            }
            if (mVerifyFileStrategy == null) {
                mVerifyFileStrategy = new VerifyFileStrategy();
            }
            if (mInstallStrategy == null) {
                mInstallStrategy = new InstallStrategy();
            }
            if (mNewVersionStorageStrategy == null) {
                mNewVersionStorageStrategy = new NewVersionStorageStrategy(context, packageName);
            }
            if (mExecutors == null) {
                mExecutors = new ExecutorsStrategy();
            }
            if (mConnectionStrategyFactory == null) {
                mConnectionStrategyFactory = new ConnectionStrategy.Factory();
            }
            CommonUtils.checkNotNull(context, "context is null");
            CommonUtils.checkNotNull(packageName, "packageName is null");
            return new AppUpgrade(mCheckVersionStrategy, mDownloadStrategy,
                    mVerifyFileStrategy, mInstallStrategy, mNewVersionStorageStrategy,
                    mExecutors, mConnectionStrategyFactory, context, packageName);
        }
    }
}
