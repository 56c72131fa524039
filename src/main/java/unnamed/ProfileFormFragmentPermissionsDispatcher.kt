/*
 * Location permission flow for ProfileFormFragment, sharing one request code and permission array
 * between the check and the result handler.
 */
package unnamed

import android.Manifest
import permissions.dispatcher.PermissionUtils

/**
 * Runs requestLocation once ACCESS_COARSE_LOCATION is granted, asking for it first when needed; a
 * denial the user asked not to see again opens showPermissionSettingsDialog.
 */
private const val REQUEST_REQUESTLOCATION = 0

private val PERMISSION_REQUESTLOCATION = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)

fun ProfileFormFragment.requestLocationWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_REQUESTLOCATION)) {
        requestLocation()
    } else {
        // Fragment.requestPermissions delivers the answer to the fragment's own callback, which
        // has to forward it to the extension below.
        requestPermissions(PERMISSION_REQUESTLOCATION, REQUEST_REQUESTLOCATION)
    }
}

fun ProfileFormFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // Other request codes are ignored.
    when (requestCode) {
        REQUEST_REQUESTLOCATION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                requestLocation()
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUESTLOCATION)) {
                showPermissionSettingsDialog()
            }
        }
    }
}
