/*
 * Upgrade lifecycle states with codes 1 to 8 in declaration order. DownloadManager compares these
 * codes numerically, so the order matters, and getState returns null for an unknown code.
 */
package com.evbeto.appupgrade.sdk.logic;

public enum State {
    INITIAL(0x0001),
    CHECKING(0x0002),
    READY_TO_DOWNLOAD(0x0003),
    DOWNLOADING(0x0004),
    DOWNLOAD_INTERRUPT(0x0005),
    DOWNLOAD_PAUSED(0x0006),
    DOWNLOAD_COMPLETE(0x0007),
    INSTALLING(0x0008);

    private int mValue;
    private State(int value) {
        mValue = value;
    }

    public static State getState(int value) {
        for (State state : State.values()) {
            if (state.value() == value) {
                return state;
            }
        }
        return null;
    }

    public int value() {
        return mValue;
    }
}
