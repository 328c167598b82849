// Replacement for the cretin auto-update library (not served by any registry here): told after
// each check whether the installed app is the newest version.
package com.cretin.www.cretinautoupdatelibrary.interfaces;

public interface AppUpdateInfoListener {
    void isLatestVersion(boolean isLatest);
}
