/* Stand-in for the GDT (Tencent) ad SDK, which no registry serves. GdtAdProvider's SDK check names an
 * emptied class, so no request reaches this class: it only has to compile (called members, empty bodies). */
package com.qq.e.comm.constants;

public class LoadAdParams {
    public void setLoginAppId(String appId) {
    }

    public void setLoginOpenid(String openId) {
    }

    public void setUin(String uin) {
    }
}
