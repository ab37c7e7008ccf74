/*
 * Thin wrappers over the support library's permission check and request, each with a Fragment form
 * and an Activity form.
 */
package com.mivavan.blacklist.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks and requests. The results come back to the caller's
 * onRequestPermissionsResult with the request code given here.
 */
public class PermissionUtil {

    public static boolean isPermissionGrant(Fragment fragment, String permission) {
        return isPermissionGrant(fragment.getActivity(), permission);
    }

    public static boolean isPermissionGrant(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED, whether denied or never asked, reads as false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestGrantPermission(Fragment fragment, int requestCode, String... permissions) {
        // Asking through the fragment itself, not its activity, routes the answer to the
        // fragment's own onRequestPermissionsResult; BlacklistFragment depends on this.
        fragment.requestPermissions(permissions, requestCode);
    }

    public static void requestGrantPermission(Activity activity, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
