package com.beldezo.ios.main.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for one runtime permission at a time and reports the answer to its callback, together
 * with the PermissionsMethod it was asked for. The activity forwards onRequestPermissionsResult
 * to handleRequestResult.
 */
public class PermissionsHelper {
    private static final int REQUEST_CODE = 4107;

    private final Activity activity;
    private final PermissionsCallback callback;
    // The method of the last request; the result of that request is reported with it.
    private PermissionsMethod pendingMethod;

    private PermissionsHelper(Builder builder) {
        this.activity = builder.activity;
        this.callback = builder.callback;
    }

    /**
     * Returns true when the permission is already held. Otherwise requests it and returns false;
     * the answer arrives later through handleRequestResult.
     */
    public boolean checkPermission(String permission, PermissionsMethod method) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        pendingMethod = method;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        return false;
    }

    /**
     * Results for other request codes are ignored. An empty result (a cancelled request) counts
     * as denied.
     */
    public void handleRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.onPermissionsGranted(permissions, pendingMethod);
        } else {
            callback.onPermissionsDenied(permissions, pendingMethod);
        }
    }

    public interface PermissionsCallback {
        void onPermissionsGranted(String[] requestedPermissions, PermissionsMethod method);

        void onPermissionsDenied(String[] requestedPermissions, PermissionsMethod method);
    }

    public static class Builder {
        private final Activity activity;
        private PermissionsCallback callback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCallback(PermissionsCallback callback) {
            this.callback = callback;
            return this;
        }

        public PermissionsHelper build() {
            return new PermissionsHelper(this);
        }
    }
}
