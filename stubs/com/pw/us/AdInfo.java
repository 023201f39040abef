// Stand-in for the PLB ad SDK (not served by any registry): compile only. WinAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.pw.us;

public class AdInfo {
    public String getImageUrl() {
        return null;
    }

    public String getPkgName() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getDesc() {
        return null;
    }

    public String getAdChoice() {
        return null;
    }

    public String getBtnText() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }
}
