/*
 * Stand-in for the GDT ad SDK's GlobalSetting (the SDK is served by no registry): the one setting the
 * app calls.
 */
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    static boolean collectAppInstallStatus = true;

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        collectAppInstallStatus = enable;
    }
}
