/* Stand-in for the GDT (Tencent) ad SDK, which no registry serves. GdtAdProvider's SDK check names an
 * emptied class, so no request reaches this class: it only has to compile (called members, empty bodies). */
package com.qq.e.comm.pi;

public interface AdData {
    <T> T getProperty(Class<T> type);

    int getAdPatternType();

    String getTitle();

    String getDesc();

    int getECPM();

    interface VideoPlayer {
        int getVideoState();

        int getDuration();

        int getCurrentPosition();
    }
}
