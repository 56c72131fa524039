/*
 * Invisible activity that gets images or videos from the camera or gallery and returns them to its
 * caller as file URIs. A caller builds the intent with one of the companion factories and reads
 * the reply with getResultFileUris and getResultType. In onCreate the requested Action is
 * dispatched once to the MediaCapture picker. Gallery actions first go through a permission
 * request. Each outcome ends the activity: cancellation, permission denial, or the picker
 * delivering files to onFilesReady.
 */
package biz.cylevik.gifteka.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.gifteka.R
import java.io.File
import android.support.v7.app.AlertDialog
import unnamed.SettingsNavigator
import unnamed.EmptyPhotoPermissions
import unnamed.MediaCapture
import unnamed.showToastMessage

/**
 * Invisible activity for selecting photos or videos from gallery/camera.
 * Just call [EmptyPhotoActivity.Companion.createCameraImageIntent] or [EmptyPhotoActivity.Companion.createGalleryImageIntent]
 * and start it with startActivityForResult(Intent, int).
 */
class EmptyPhotoActivity : AppCompatActivity(), MediaCapture.MediaCallback {

    /**
     * Created in onCreate and restored from the saved bundle, so a half-finished capture survives
     * recreation.
     */
    private lateinit var mediaFilePicker: MediaCapture

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isMultiple = intent.getBooleanExtra(EXTRA_IS_MULTIPLE_PHOTO_SELECTION, false)
        mediaFilePicker = MediaCapture(this, this, isMultiple, savedInstanceState?.getBundle(ARG_PHOTO_PICKER))
        mediaFilePicker.setUseCacheDir(true)
        // The intent must come from createIntent, otherwise this cast has no Action to read.
        val action = intent.getSerializableExtra(EXTRA_IMAGE_SOURCE) as Action
        // Only on first creation; after recreation the picker is already underway, and starting
        // again would open a second camera or gallery.
        if (savedInstanceState == null) when (action) {
            Action.CAMERA_IMAGE -> mediaFilePicker.captureMedia(1)
            // Gallery actions ask for permission instead of picking directly; pickImage and
            // pickVideo start the picker itself.
            Action.GALLERY_IMAGE -> EmptyPhotoPermissions.requestImagePermission(this)
            Action.CAMERA_VIDEO -> mediaFilePicker.captureMedia(2)
            Action.GALLERY_VIDEO -> EmptyPhotoPermissions.requestVideoPermission(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored before super so it lands in the same outState that onCreate later reads under
        // ARG_PHOTO_PICKER.
        outState.putBundle(ARG_PHOTO_PICKER, mediaFilePicker.saveState())
        super.onSaveInstanceState(outState)
    }

    fun pickImage() {
        mediaFilePicker.pickMedia(1)
    }

    fun pickVideo() {
        mediaFilePicker.pickMedia(2)
    }

    /**
     * Forwards every result to the picker, which reports success through onFilesReady.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mediaFilePicker.onActivityResult(requestCode, resultCode, data)
        // With no visible UI, a cancelled camera or gallery must end the activity, or it would
        // linger blank.
        if (resultCode == Activity.RESULT_CANCELED)
            finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EmptyPhotoPermissions.handlePermissionResult(this, requestCode, grantResults)
    }

    override fun onFilesReady(files: List<File>) {
        val uris = files.map { Uri.fromFile(it) }
        // putParcelableArrayListExtra needs an ArrayList, hence the copy; mediaType tells the
        // caller which kind was picked.
        setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(EXTRA_RESULT_FILE_URI, ArrayList(uris)).putExtra(EXTRA_RESULT_TYPE, mediaFilePicker.mediaType))
        finish()
    }

    fun showGalleryDeniedToast() {
        showToastMessage(getString(R.string.permissions_gallery_denied))
        finish()
    }

    /**
     * Only cancelling the dialog finishes the activity; the settings button leaves it open.
     */
    fun showPermissionDeniedDialog() {
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.permissions_gallery_denied))
                .setPositiveButton(getString(R.string.permissions_alert_open_settings)) { _, _ -> SettingsNavigator.openAppSettings(this) }
                .setCancelable(true)
                .setOnCancelListener { finish() }
                .show()
    }

    companion object {

        private const val EXTRA_IS_MULTIPLE_PHOTO_SELECTION = "com.gifteka.EXTRA_IS_MULTIPLE_PHOTO_SELECTION"
        private const val EXTRA_IMAGE_SOURCE = "com.gifteka.EXTRA_IMAGE_SOURCE"
        private const val EXTRA_RESULT_FILE_URI = "com.gifteka.EXTRA_RESULT_FILE_URI"
        private const val EXTRA_RESULT_TYPE = "com.gifteka.EXTRA_RESULT_TYPE"
        private const val ARG_PHOTO_PICKER = "ARG_PHOTO_PICKER"

        /**
         * Camera intents always request a single item.
         */
        fun createCameraImageIntent(context: Context): Intent {
            return createIntent(context, Action.CAMERA_IMAGE, false)
        }

        fun createGalleryImageIntent(context: Context, isMultiple: Boolean = false): Intent {
            return createIntent(context, Action.GALLERY_IMAGE, isMultiple)
        }

        fun createCameraVideoIntent(context: Context): Intent {
            return createIntent(context, Action.CAMERA_VIDEO, false)
        }

        fun createGalleryVideoIntent(context: Context, isMultiple: Boolean = false): Intent {
            return createIntent(context, Action.GALLERY_VIDEO, isMultiple)
        }

        private fun createIntent(context: Context, action: Action, isMultiple: Boolean): Intent {
            val intent = Intent(context, EmptyPhotoActivity::class.java)
            intent.putExtra(EXTRA_IMAGE_SOURCE, action)
            intent.putExtra(EXTRA_IS_MULTIPLE_PHOTO_SELECTION, isMultiple)
            return intent
        }

        fun getResultFileUris(intent: Intent?): ArrayList<Uri> {
            // Returns an empty list when the intent or the extra is absent.
            return intent?.getParcelableArrayListExtra<Uri>(EXTRA_RESULT_FILE_URI) ?: ArrayList()
        }

        fun getResultType(intent: Intent?): Int {
            // Falls back to 1 when the intent or the extra is absent.
            return intent?.getIntExtra(EXTRA_RESULT_TYPE, 1) ?: 1
        }
    }
}
