/* Stand-in for the TedPermission library's PermissionListener: told whether the asked permissions are held (written for this project). */
package com.gun0912.tedpermission;

import java.util.List;

/**
 * Receives the result of {@link TedPermission#check()}.
 */
public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
