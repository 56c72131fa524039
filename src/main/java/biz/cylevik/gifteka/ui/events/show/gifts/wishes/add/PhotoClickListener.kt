/*
 * Shows a dialog for choosing the photo source, reports the choice to analytics according to
 * create or edit mode, and starts the matching EmptyPhotoActivity picker with request code 111.
 * AddGiftActivity.onActivityResult handles that code and loads the picked file. Further clicks are
 * ignored until the delay passes, so a quick double tap cannot open two dialogs.
 */
package biz.cylevik.gifteka.ui.events.show.gifts.wishes.add

import android.content.DialogInterface
import android.view.View
import biz.cylevik.gifteka.ui.EmptyPhotoActivity
import com.gifteka.R
import android.support.v7.app.AlertDialog

class PhotoClickListener(private val delay: Long, private val activity: AddGiftActivity) : View.OnClickListener {
    private var clickEnabled = true

    override fun onClick(v: View) {
        if (!clickEnabled) return
        // Re-enabled only by the postDelayed at the end of this method, whichever option the user
        // picks or even if the dialog is dismissed.
        clickEnabled = false
        val options = activity.resources.getStringArray(R.array.photo_dialog_options)
        AlertDialog.Builder(activity)
                .setItems(options, object : DialogInterface.OnClickListener {

                    // These indices follow the order of items in the photo_dialog_options array,
                    // so reordering that array changes which action runs.
                    private var cameraOption = 0
                    private val libraryOption = 1
                    private val cancelOption = 2

                    override fun onClick(dialog: DialogInterface, which: Int) {
                        if (which == cameraOption) {
                            if (activity.editMode) {
                                val action = activity.getString(R.string.analytics_action_edit_gift_set_photo_make_photo)
                                activity.trackEvent(action)
                            } else {
                                val action = activity.getString(R.string.analytics_action_create_gift_set_photo_make_photo)
                                activity.trackEvent(action)
                            }
                            //Take photo from camera
                            val intent = EmptyPhotoActivity.createCameraImageIntent(activity)
                            // Must match the request code that AddGiftActivity.onActivityResult
                            // handles.
                            activity.startActivityForResult(intent, 111)
                        } else if (which == libraryOption) {
                            if (activity.editMode) {
                                val action = activity.getString(R.string.analytics_action_edit_gift_set_photo_from_library)
                                activity.trackEvent(action)
                            } else {
                                val action = activity.getString(R.string.analytics_action_create_gift_set_photo_from_library)
                                activity.trackEvent(action)
                            }
                            //Take photo from gallery
                            val intent = EmptyPhotoActivity.createGalleryImageIntent(activity)
                            activity.startActivityForResult(intent, 111)
                        } else if (which == cancelOption) {
                            dialog.dismiss()
                        }
                    }
                })
                .show()
        v.postDelayed({ clickEnabled = true }, delay)
    }
}
