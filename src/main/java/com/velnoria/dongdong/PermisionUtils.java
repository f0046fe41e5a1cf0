package com.velnoria.dongdong;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class PermisionUtils {
    /**
     * The request code for the camera. onActivityResult below treats only this code as the
     * camera's.
     */
    public static final int REQUEST_CAMERA = 2023;

    public static boolean hasCameraPermissions(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void verifyCameraPermissions(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    /**
     * @return false when a permission was refused, so the caller explains why it is needed
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults returns true. The request code and the permission names are not
        // looked at, only the results.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return false when the result is for the camera request and the permission is still missing
     */
    public static boolean onActivityResult(Activity activity, int requestCode) {
        return requestCode != REQUEST_CAMERA || hasCameraPermissions(activity);
    }
}
