/*
 * Gates audio recording in GreetingActivity behind RECORD_AUDIO. requestAudioPermission records at
 * once when the permission is held, or else asks with request code 3. handlePermissionResult maps
 * the answer for code 3 to startRecording, showPermissionDenied or showPermissionSettingsDialog.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

import biz.cylevik.gifteka.ui.events.show.greeting.add.GreetingActivity;

public final class GreetingAudioPermissions {
  private static final String[] RECORD_AUDIO_PERMISSIONS =
          {Manifest.permission.RECORD_AUDIO};

  public static void requestAudioPermission(final GreetingActivity activity) {
    if (PermissionUtils.hasSelfPermissions((Context) activity, RECORD_AUDIO_PERMISSIONS)) {
      activity.startRecording();
    } else {
      // Code 3 must equal the case in handlePermissionResult; any other code is ignored there.
      ActivityCompat.requestPermissions(activity, RECORD_AUDIO_PERMISSIONS, 3);
    }
  }

  public static void handlePermissionResult(
          final GreetingActivity activity,
          final int requestCode,
          final int[] grantResults) {
    switch (requestCode) {
      case 3: {
        // When the target SDK is below 23, the current grant is checked instead of grantResults,
        // and the method ends with showPermissionDenied if it is missing.
        if (PermissionUtils.getTargetSdkVersion(activity) < 23
                && !PermissionUtils.hasSelfPermissions((Context) activity, RECORD_AUDIO_PERMISSIONS)) {
          activity.showPermissionDenied();
          return;
        }

        if (PermissionUtils.verifyPermissions(grantResults)) {
          activity.startRecording();
        } else {
          // A false rationale flag after a denial means the user chose not to be asked again, so
          // the settings dialog is shown instead of the plain denial message.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, RECORD_AUDIO_PERMISSIONS)) {
            activity.showPermissionSettingsDialog();
          } else {
            activity.showPermissionDenied();
          }
        }

        break;
      }
    }
  }
}
