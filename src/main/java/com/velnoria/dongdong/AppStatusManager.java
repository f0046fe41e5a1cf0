package com.velnoria.dongdong;

/**
 * Whether the app went through its start-up in this process: 0 until it has, then 1. Android may
 * restore Mysdraw straight into a new process, which then still reads 0.
 */
public class AppStatusManager {
    /**
     * One instance per process, created when the class loads, so every new process starts with
     * status 0.
     */
    private static final AppStatusManager INSTANCE = new AppStatusManager();
    private int appStatus;

    public static AppStatusManager getInstance() {
        return INSTANCE;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int status) {
        appStatus = status;
    }
}
