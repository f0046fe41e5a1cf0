/* Stand-in for the QQ Connect SDK's constants (the SDK is served by no registry): the login keys the app sets. */
package com.tencent.connect.common;

public class Constants {
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_QRCODE = "key_qrcode";
    public static final String KEY_RESTORE_LANDSCAPE = "key_restore_landscape";
    public static final String KEY_ENABLE_SHOW_DOWNLOAD_URL = "key_enable_show_download_url";
}
