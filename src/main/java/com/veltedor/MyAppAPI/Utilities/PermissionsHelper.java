package com.veltedor.MyAppAPI.Utilities;

/**
 * The two sides of a runtime permission request: the activity that asks Android, and the code
 * that waits for the grant.
 */
public class PermissionsHelper {

    public interface PermissionRequestHandler {
        /**
         * The same requestCode and permissionData come back in permissionGranted.
         */
        void requestPermissions(String[] permissions, int requestCode, PermissionsHelper.PermissionRequestor requestor, Object permissionData);
    }

    public interface PermissionRequestor {
        /**
         * There is a callback for a grant only; a denial calls nothing here.
         */
        void permissionGranted(int requestCode, Object permissionData);
    }
}
