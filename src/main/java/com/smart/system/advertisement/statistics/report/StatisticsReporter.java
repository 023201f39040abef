/*
 * Sets up the statistics SDK lazily on the first reportEvent. After that it passes each event code
 * and its parameter list to one shared StatisticsAgent that is tagged with the ad SDK's source id.
 */
package com.smart.system.advertisement.statistics.report;

import android.content.Context;

import com.smart.system.statistics.StatisticsAgent;
import com.smart.system.statistics.StatisticsSdk;
import com.smart.system.statistics.model.StatisticsBean;

import java.util.List;

/**
 * Hands the ad SDK's events to the statistics SDK under the ad SDK's own source, which is
 * registered with StatisticsSdk on the first event so that its rows get uploaded.
 */
public final class StatisticsReporter {

    static final String SOURCE_ID = "Smart_Advertisement_Sdk";
    // the ad SDK's version code, the fixed value AdStatistics puts in every event
    public static final String SOURCE_VERSION = "2000026";

    private static StatisticsAgent sAgent;

    private StatisticsReporter() {
    }

    /**
     * synchronized, so that two first events on different threads cannot both run init and
     * registration.
     */
    public static synchronized void reportEvent(Context context, int eventCode, List<String> params) {
        if (sAgent == null) {
            Context appContext = context.getApplicationContext();
            StatisticsSdk.getInstance().init(appContext);
            StatisticsSdk.getInstance().registerSource(new StatisticsBean(SOURCE_ID, SOURCE_VERSION));
            // sAgent is assigned only after init and registerSource, so once it is non-null the
            // setup has already run. It uses the application context, so no Activity is held.
            sAgent = new StatisticsAgent(appContext, SOURCE_ID);
        }
        sAgent.logEvent(eventCode, params);
    }
}
