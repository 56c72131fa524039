package unnamed;

import android.Manifest;
import android.content.Context;

import biz.cylevik.gifteka.ui.events.show.greeting.add.GreetingActivity;

/**
 * Microphone permission flow for GreetingActivity, using request code 3.
 */
public final class GreetingAudioPermissions {
  private static final String[] RECORD_AUDIO_PERMISSIONS =
          {Manifest.permission.RECORD_AUDIO};

  /**
   * Starts recording at once if RECORD_AUDIO is held; otherwise handlePermissionResult starts it
   * after a grant.
   */
  public static void requestAudioPermission(final GreetingActivity activity) {
    if (PermissionChecks.hasSelfPermissions((Context) activity, RECORD_AUDIO_PERMISSIONS)) {
      activity.startRecording();
    } else {
      PermissionRequests.requestPermissions(activity, RECORD_AUDIO_PERMISSIONS, 3);
    }
  }

  public static void handlePermissionResult(
          final GreetingActivity activity,
          final int requestCode,
          final int[] grantResults) {
    switch (requestCode) {
      case 3: {
        // Below target SDK 23 the live permission check replaces the grant results.
        if (PermissionChecks.getTargetSdkVersion(activity) < 23
                && !PermissionChecks.hasSelfPermissions((Context) activity, RECORD_AUDIO_PERMISSIONS)) {
          activity.onSkipTour();
          return;
        }

        if (PermissionChecks.verifyPermissions(grantResults)) {
          activity.startRecording();
        } else {
          if (!PermissionChecks.shouldShowRequestPermissionRationale(activity, RECORD_AUDIO_PERMISSIONS)) {
            activity.showPermissionSettingsDialog();
          } else {
            activity.onSkipTour();
          }
        }

        break;
      }
    }
  }
}
