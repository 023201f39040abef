// Stand-in for the ZK ad SDK (not served by any registry): compile only. ZkAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.main.sdk.v2;

public interface SplashViewCallBack {
}
