/*
 * TEST_MODE is a compile-time constant, so changing it needs a rebuild; isTestMode simply returns
 * it.
 */
package com.smart.game.config;

/**
 * Debug switches of the game shell. Test mode asks the JS game to open its test mode
 * (Global.openTestMode); it is off in this build.
 */
public class DebugConfig {
    private static final boolean TEST_MODE = false;

    public static boolean isTestMode() {
        return TEST_MODE;
    }
}
