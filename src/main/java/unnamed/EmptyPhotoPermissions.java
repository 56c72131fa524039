/*
 * Gates image and video picking in EmptyPhotoActivity behind the storage read permission. A
 * request method calls the picker at once when the permission is held, or else asks the system for
 * it with request code 0 for images or 1 for video. handlePermissionResult then takes that code
 * back and picks, shows a toast or shows a denial dialog.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

import biz.cylevik.gifteka.ui.EmptyPhotoActivity;

public final class EmptyPhotoPermissions {
  private static final String[] STORAGE_PERMISSIONS_IMAGE =
          {Manifest.permission.READ_EXTERNAL_STORAGE};

  /**
   * Holds the same permission as STORAGE_PERMISSIONS_IMAGE, so one grant covers both flows: after
   * granting for images, a video pick runs without a prompt.
   */
  private static final String[] STORAGE_PERMISSIONS_VIDEO =
          {Manifest.permission.READ_EXTERNAL_STORAGE};

  public static void requestImagePermission(final EmptyPhotoActivity activity) {
    if (PermissionUtils.hasSelfPermissions((Context) activity, STORAGE_PERMISSIONS_IMAGE)) {
      activity.pickImage();
    } else {
      // Code 0 must match case 0 in handlePermissionResult, or the answer is ignored.
      ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS_IMAGE, 0);
    }
  }

  public static void requestVideoPermission(final EmptyPhotoActivity activity) {
    if (PermissionUtils.hasSelfPermissions((Context) activity, STORAGE_PERMISSIONS_VIDEO)) {
      activity.pickVideo();
    } else {
      // Code 1 pairs with case 1 in handlePermissionResult.
      ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS_VIDEO, 1);
    }
  }

  /**
   * Request codes other than 0 and 1 match no case and do nothing.
   */
  public static void handlePermissionResult(
          final EmptyPhotoActivity activity,
          final int requestCode,
          final int[] grantResults) {
    switch (requestCode) {
      case 0: {
        // When the target SDK is below 23, grantResults are not relied on: the permission is
        // checked directly, and if it is missing the toast is shown and the method returns before
        // verifyPermissions.
        if (PermissionUtils.getTargetSdkVersion(activity) < 23
                && !PermissionUtils.hasSelfPermissions((Context) activity, STORAGE_PERMISSIONS_IMAGE)) {
          activity.showGalleryDeniedToast();
          return;
        }

        if (PermissionUtils.verifyPermissions(grantResults)) {
          activity.pickImage();
        } else {
          // After a denial, shouldShowRequestPermissionRationale returns false when the user has
          // chosen not to be asked again, so the dialog is shown; otherwise a toast is enough,
          // because a later request can still prompt.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS_IMAGE)) {
            activity.showPermissionDeniedDialog();
          } else {
            activity.showGalleryDeniedToast();
          }
        }
        break;
      }
      case 1: {
        // Same flow as case 0, except that success calls pickVideo.
        if (PermissionUtils.getTargetSdkVersion(activity) < 23
                && !PermissionUtils.hasSelfPermissions((Context) activity, STORAGE_PERMISSIONS_VIDEO)) {
          activity.showGalleryDeniedToast();
          return;
        }

        if (PermissionUtils.verifyPermissions(grantResults)) {
          activity.pickVideo();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS_VIDEO)) {
            activity.showPermissionDeniedDialog();
          } else {
            activity.showGalleryDeniedToast();
          }
        }
        break;
      }
    }
  }
}
