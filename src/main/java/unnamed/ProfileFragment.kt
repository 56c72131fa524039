/*
 * Tour step where the user confirms a display name and may pick an avatar. The view is filled from
 * the current user. Next splits the trimmed name into first and last parts and passes them, with
 * the chosen avatar file, to ProfileEditPresenter. showUser, the presenter's view callback, moves
 * the tour to the next step. The avatar comes from a camera or gallery activity started from a
 * dialog, and its file in avatarFile survives recreation through the saved-state bundle.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import biz.cylevik.gifteka.models.users.MyUser
import biz.cylevik.gifteka.ui.EmptyPhotoActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R
import java.io.File
import java.net.URI

class ProfileFragment : AppTourFragment(), ProfileEditPresenter.ProfileEditView {

    companion object {
        fun create() = ProfileFragment()
    }

    private lateinit var nextButton: Button
    private lateinit var skipButton: Button
    private lateinit var avatarView: SimpleDraweeView
    private lateinit var usernameLayout: TextInputLayout
    private lateinit var usernameField: EditText

    /**
     * Null until a photo is picked or restored; a null value is passed to saveProfile as it is.
     */
    private var avatarFile: File? = null

    /**
     * Lazy because resources need the fragment to be attached; it is first read in onViewCreated.
     */
    private val profileAvatarSize by lazy { resources.getDimensionPixelSize(R.dimen.apptour_edit_profile_avatar_size) }

    private val presenter = ProfileEditPresenter(this)

    override fun showUser(user: MyUser) {
        actions.onNextStep()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_apptour_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        nextButton = this.view?.findViewById<View>(R.id.btnNext) as Button
        skipButton = this.view?.findViewById<View>(R.id.btnSkip) as Button
        avatarView = this.view?.findViewById<View>(R.id.sdvAvatar) as SimpleDraweeView
        usernameLayout = this.view?.findViewById<View>(R.id.tilUsername) as TextInputLayout
        usernameField = this.view?.findViewById<View>(R.id.etUsername) as EditText

        // Starts disabled. The setText further down fires the watcher, so a non-blank stored name
        // enables Next again.
        nextButton.isEnabled = false

        avatarView.setOnClickAction { showPhotoDialog() }

        nextButton.setOnClickAction {
            activity?.hideKeyboard()
            val data = usernameField.text.toString().trim()
            val firstName: String
            val lastName: String?
            // Everything after the first space is treated as the last name
            if (data.contains(" ")) {
                // Example: "Ann Lee Smith" has its first space at index 3, giving firstName "Ann"
                // and lastName "Lee Smith". "Ann" alone gives lastName null. Because the text was
                // trimmed, the space is never at index 0.
                val nameDivider = data.indexOfFirst { it.toString() == " " }
                firstName = data.substring(0, nameDivider)
                lastName = data.substring(nameDivider).trim()
            } else {
                firstName = data
                lastName = null
            }
            presenter.saveProfile(firstName, lastName, requireContext(), avatarFile)
        }

        usernameField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(name: CharSequence, start: Int, before: Int, count: Int) {
                // isBlank rejects names made only of whitespace, which the trim before saving
                // would turn into an empty first name.
                nextButton.isEnabled = !name.isBlank()
            }
        })

        // Hidden, so this step offers no way to skip the tour.
        skipButton.visibility = View.GONE

        // Needs a signed-in user; the !! throws if none is returned.
        val user = AuthManager.getCurrentUser()!!
        usernameField.setText(user.fullName)
        user.photo?.large.let {
            avatarView.loadUrlResized(it, profileAvatarSize, profileAvatarSize)
        }
        // A saved avatar from before recreation replaces the user's stored photo, because it loads
        // afterwards.
        savedInstanceState?.getParcelable<Uri>("ARG_UPLOAD_FILE_URI")?.let {
            avatarFile = File(URI(it.toString()))
            avatarView.loadFileResized(avatarFile!!, profileAvatarSize, profileAvatarSize)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored as a file URI under the same key that onViewCreated reads back.
        if (avatarFile != null) outState.putParcelable("ARG_UPLOAD_FILE_URI", Uri.fromFile(avatarFile))
        super.onSaveInstanceState(outState)
    }

    private fun showPhotoDialog() {
        val options = resources.getStringArray(R.array.photo_dialog_options)
        AlertDialog.Builder(requireActivity())
                .setItems(options, object : DialogInterface.OnClickListener {
                    // These indices follow the order of the photo_dialog_options array.
                    private val cameraOption = 0
                    private val galleryOption = 1
                    private val cancelOption = 2

                    override fun onClick(dialog: DialogInterface, which: Int) {
                        when (which) {
                            // Camera and gallery share request code 111, so onActivityResult
                            // handles both results the same way.
                            cameraOption -> startActivityForResult(EmptyPhotoActivity.createCameraImageIntent(requireContext()), 111)
                            galleryOption -> startActivityForResult(EmptyPhotoActivity.createGalleryImageIntent(requireContext()), 111)
                            cancelOption -> dialog.dismiss()
                        }
                    }
                })
                .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick leaves the current avatar unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            111 -> {
                val imageUris = EmptyPhotoActivity.getResultFileUris(data)
                // Only the first returned URI is used; an empty result changes nothing.
                if (imageUris.isNotEmpty()) {
                    avatarFile = File(URI(imageUris[0].toString()))
                    avatarView.loadFileResized(avatarFile!!, profileAvatarSize, profileAvatarSize)
                }
            }
        }
    }
}
