/*
 * Screen that creates a new gift wish or edits an existing one: it gathers title, description,
 * link, a set of visibility ids and an optional photo, checks them, hands them to
 * GiftWishPresenter and returns the result to the caller. Edit mode is chosen when the launch
 * intent carries a wish, which loadWish copies into the fields; only then does the menu offer
 * removal. Presenter callbacks either finish the activity with a result or, via showErrorMessage,
 * switch to the error state, from which onRetry replays the action stored in pendingAction. The
 * click listeners in this package drive the screen through its internal members, reading hasImage
 * and visibilities and calling submit and the photo dialogs.
 */
package biz.cylevik.gifteka.ui.wishes.gifts.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.util.Patterns
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import biz.cylevik.gifteka.models.preferences.GiftWish
import biz.cylevik.gifteka.models.preferences.Visibility
import biz.cylevik.gifteka.ui.EmptyPhotoActivity
import biz.cylevik.gifteka.ui.FullScreenImageActivity
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R
import java.io.File
import java.net.URI
import unnamed.hideKeyboard
import unnamed.DelayConfig
import unnamed.GiftWishPresenter
import unnamed.LoadStateHost
import unnamed.VisibilityAlertDialog
import unnamed.ViewStateSwitcher
import unnamed.loadUrlResized
import unnamed.showToast

private const val EXTRA_IN_WISH = "EXTRA_IN_WISH"
private const val EXTRA_OUT_GIFT = "EXTRA_OUT_GIFT"
private const val ARG_UPLOAD_FILE_URI = "ARG_UPLOAD_FILE_URI"
internal const val ACTION_SEND = "ACTION_SEND"
private const val ACTION_REMOVE = "ACTION_REMOVE"
/**
 * Camera and gallery share this code, so onActivityResult treats both alike.
 */
private const val REQUEST_CODE_PHOTO = 111

class GiftWishActivity
  : BaseActivity(),
    VisibilityAlertDialog.VisibilityCallback,
    LoadStateHost,
    GiftWishPresenter.GiftWishView {

  // The plain intent opens create mode; the second one carries the wish as a Parcelable, and
  // onCreate sees that extra and switches to editing.
  companion object IntentFactory {
    fun createIntent(context: Context): Intent =
        Intent(context, GiftWishActivity::class.java)

    fun createIntent(context: Context, wish: GiftWish): Intent =
        Intent(context, GiftWishActivity::class.java)
            .putExtra(EXTRA_IN_WISH, wish as Parcelable)
  }

  private val tvAdd: TextView by lazy { findViewById<TextView>(R.id.tvAdd) }
  private val etTitle: EditText by lazy { findViewById<EditText>(R.id.etTitle) }
  private val tilTitle: TextInputLayout by lazy { findViewById<TextInputLayout>(R.id.tilTitle) }
  private val etDescription: EditText by lazy { findViewById<EditText>(R.id.etDescription) }
  private val etLink: EditText by lazy { findViewById<EditText>(R.id.etLink) }
  private val tilLink: TextInputLayout by lazy { findViewById<TextInputLayout>(R.id.tilLink) }
  private val sdvImage: SimpleDraweeView by lazy { findViewById<SimpleDraweeView>(R.id.sdvImage) }
  private val vgVisibility: ViewGroup by lazy { findViewById<ViewGroup>(R.id.vgVisibility) }
  private val tvVisibilitySelected: TextView by lazy { findViewById<TextView>(R.id.tvVisibilitySelected) }

  private val vgRoot: ViewGroup by lazy { findViewById<ViewGroup>(R.id.vgRoot) }
  // Width and height in pixels for the resized photo preview.
  private val photoSize: Int by lazy { resources.getDimensionPixelSize(R.dimen.gift_wish_add_photo_size) }

  override val mainView: View
    get() = vgRoot
  override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
  override lateinit var tvErrorMessage: TextView

  private lateinit var presenter: GiftWishPresenter

  // Photo picked in this session, or null if none was picked; it goes to the presenter on add or
  // edit and outlives recreation through the saved state.
  private var uploadFile: File? = null

  // Set only in loadWish, so it may be read only in edit mode; removal is safe to call there
  // because the remove menu is inflated only when editing is true.
  private lateinit var wish: GiftWish
  private var editing = false

  // Stops taps on the remove item from stacking dialogs; the dismiss listener clears it.
  private var removeDialogShown = false
  // Tells onRetry which operation to replay; when it is empty, a retry only switches back to
  // loading.
  internal var pendingAction: String = ""
  // PhotoClickListener uses this to choose whether the photo dialog also offers to open the image
  // full screen.
  internal var hasImage = false

  internal var visibilities: ArrayList<Int> = ArrayList()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_wish)

    presenter = GiftWishPresenter(this, this)
    // Create mode starts with ALL selected; loadWish, which runs next, replaces this list with the
    // edited wish's own.
    visibilities.add(Visibility.ALL.id)
    tvVisibilitySelected.text = GiftWish.constructVisibilitiesText(visibilities)

    if (intent.hasExtra(EXTRA_IN_WISH)) {
      loadWish()
    }
    // Runs after loadWish, so a photo picked before recreation overrides the edited wish's image.
    // The saved value comes from Uri.fromFile, a file: URI, which java.net.URI and File turn back
    // into a path.
    savedInstanceState?.getParcelable<Uri>(ARG_UPLOAD_FILE_URI)?.let { uri ->
      uploadFile = File(URI(uri.toString()))
      sdvImage.loadUrlResized(uri.toString(), photoSize, photoSize)
      hasImage = true
    }
    bindClickListeners()
    hideLoadingDialog()
    bindLoadAndError(this)

    assignScreenName(getString(R.string.analytics_screen_favorites_gift))
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // Only a newly picked photo needs saving; without one, nothing is written and onCreate keeps
    // the default or the wish image.
    if (uploadFile != null) {
      outState.putParcelable(ARG_UPLOAD_FILE_URI,
          Uri.fromFile(uploadFile))
    }
    super.onSaveInstanceState(outState)
  }

  override fun onRetry() {
    switchToLoad(false)
    when (pendingAction) {
      ACTION_SEND -> submit()
      ACTION_REMOVE -> removeWish()
    }
  }

  override fun showErrorMessage(message: String?) {
    // Re-enables the save button that submit or removeWish turned off, so the user can try again.
    setAddEnabled(true)
    tvErrorMessage.text = message
    switchToError()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // The remove item exists only in edit mode; SRC_IN keeps the icon's shape but paints it fully
    // indigo.
    if (editing) {
      menuInflater.inflate(R.menu.remove_wish_menu, menu)

      val icon = menu.findItem(R.id.action_remove).getIcon()
      icon.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(this, R.color.indigo),
          PorterDuff.Mode.SRC_IN))
    }
    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == R.id.action_remove) {
      confirmRemove()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // A cancelled pick leaves the earlier photo and hasImage unchanged.
    if (resultCode != Activity.RESULT_OK) return

    when (requestCode) {
      REQUEST_CODE_PHOTO -> {
        // Only the first returned URI is used; an empty list changes nothing.
        val fileUris = EmptyPhotoActivity.getResultFileUris(data)
        if (fileUris.isNotEmpty()) {
          val file = File(URI(fileUris[0].toString()))
          uploadFile = file
          sdvImage.loadUrlResized(Uri.fromFile(file).toString(), photoSize, photoSize)
          hasImage = true
        }
      }
    }
  }

  override fun onBackPressed() {
    hideKeyboard()
    super.onBackPressed()
  }

  override fun onVisibilitiesSelected(checkedItems: ArrayList<Int>) {
    // Replaces the list with the dialog's list, which is what sendWishToPresenter later sends.
    visibilities = checkedItems
    tvVisibilitySelected.text = GiftWish.constructVisibilitiesText(visibilities)
  }

  override fun onWishAdded(gift: GiftWish) {
    finishWithWish(gift)
  }

  override fun onWishRemoved(isRemoved: Boolean) {
    // The activity ends with RESULT_OK and no wish extra whether or not the removal worked; a
    // failure only adds a toast.
    if (!isRemoved) showToast(R.string.wishes_add_remove_wish_error)
    setResult(Activity.RESULT_OK)
    finish()
  }

  override fun onWishEdited(gift: GiftWish) {
    finishWithWish(gift)
  }

  private fun bindClickListeners() {
    // aviod multiple clicks
    tvAdd.setOnClickListener(SaveClickListener(DelayConfig.delay, this))
    sdvImage.setOnClickListener(PhotoClickListener(DelayConfig.delay, this))
    vgVisibility.setOnClickListener(VisibilityClickListener(DelayConfig.delay, this))
  }

  // The item indices must match the order of photo_dialog_options: camera, gallery, cancel.
  internal fun showPhotoDialog() {
    AlertDialog.Builder(this)
        .setItems(resources.getStringArray(R.array.photo_dialog_options)) { dialog, item ->
          when (item) {
            0 -> openCamera()
            1 -> openGallery()
            2 -> dialog.dismiss()
          }
        }
        .show()
  }

  // Same as showPhotoDialog, with "open photo" first, so every other option moves down by one
  // index.
  internal fun showPhotoDialogWithOpen() {
    AlertDialog.Builder(this)
        .setItems(resources.getStringArray(R.array.photo_dialog_options_with_open_photo)) { dialog, item ->
          when (item) {
            0 -> openFullScreenImage()
            1 -> openCamera()
            2 -> openGallery()
            3 -> dialog.dismiss()
          }
        }
        .show()
  }

  private fun openCamera() {
    startActivityForResult(EmptyPhotoActivity.createCameraImageIntent(this), REQUEST_CODE_PHOTO)
  }

  private fun openGallery() {
    startActivityForResult(EmptyPhotoActivity.createGalleryImageIntent(this), REQUEST_CODE_PHOTO)
  }

  // This is reached only when hasImage is true. With no new file, that means loadWish found a wish
  // image, so wish.image is present.
  private fun openFullScreenImage() {
    if (uploadFile == null) {
      startActivity(FullScreenImageActivity.createIntent(this, wish.image!!))
    } else {
      startActivity(FullScreenImageActivity.createFilePathIntent(this, uploadFile!!.absolutePath))
    }
  }

  private fun setAddEnabled(enabled: Boolean) {
    tvAdd.isEnabled = enabled
  }

  private fun loadWish() {
    editing = true

    wish = intent.getParcelableExtra(EXTRA_IN_WISH)
    etTitle.setText(wish.title, TextView.BufferType.EDITABLE)
    etDescription.setText(wish.description, TextView.BufferType.EDITABLE)
    etLink.setText(wish.link, TextView.BufferType.EDITABLE)
    sdvImage.setImageURI(wish.image?.middle)
    hasImage = wish.image?.middle != null
    visibilities = wish.visibility
    tvVisibilitySelected.text = GiftWish.constructVisibilitiesText(visibilities)
    tvAdd.text = getString(R.string.wishes_add_edit)
    setTitle(R.string.wishes_add_title_edit_wish)
  }

  // Invalid input leaves the field errors showing and sends nothing. Valid input is sent, then
  // loading is shown and save is disabled until showErrorMessage or a finishing callback.
  internal fun submit() {
    if (validateInput()) {
      tilTitle.isErrorEnabled = false
      sendWishToPresenter()

      switchToLoad()
      setAddEnabled(false)
      hideKeyboard()
    }
  }

  // Both checks always run, so an empty title and a bad link show both errors at once. The link is
  // optional: an empty one is not checked, while "abc def" fails WEB_URL and returns false.
  private fun validateInput(): Boolean {
    var valid = true
    if (etTitle.text.isEmpty()) {
      tilTitle.isErrorEnabled = true
      tilTitle.error = getString(R.string.wishes_add_no_name_error)
      valid = false
    }

    val url = etLink.text.toString()
    if (url.isNotEmpty() && !Patterns.WEB_URL.matcher(url).matches()) {
      tilLink.isErrorEnabled = true
      tilLink.error = getString(R.string.wishes_add_link_not_valid_error)
      valid = false
    }
    return valid
  }

  private fun sendWishToPresenter() {
    val title = etTitle.text.toString()
    // Empty optional fields go to the presenter as null rather than as empty strings.
    val description: String? = if (etDescription.text.isEmpty()) null else etDescription.text.toString()
    val link: String? = if (etLink.text.isEmpty()) null else etLink.text.toString()

    if (editing) {
      // Editing passes the original wish with the new values; add needs only the values.
      presenter.editWish(wish, title, description, link, visibilities, uploadFile)
    } else {
      presenter.addWish(etTitle.text.toString(), description, link, visibilities, uploadFile)
    }
  }

  // The caller reads the saved or edited wish from EXTRA_OUT_GIFT.
  private fun finishWithWish(wish: GiftWish) {
    val intent = Intent()
    intent.putExtra(EXTRA_OUT_GIFT, wish as Parcelable)
    setResult(Activity.RESULT_OK, intent)
    finish()
  }

  private fun confirmRemove() {
    if (removeDialogShown) return

    removeDialogShown = true
    AlertDialog.Builder(this)
        .setMessage(getString(R.string.wishes_add_remove_wish_alert))
        .setOnDismissListener { dialog -> removeDialogShown = false }
        .setPositiveButton(android.R.string.ok) { dialog, which ->
          removeWish()
          pendingAction = ACTION_REMOVE
        }
        .setNegativeButton(android.R.string.cancel, null)
        .setCancelable(true)
        .show()
  }

  // Called from the remove confirmation and from onRetry; it shows loading and disables save
  // before the presenter's request so a second action can't overlap it.
  private fun removeWish() {
    switchToLoad()
    setAddEnabled(false)
    presenter.removeWish(wish.id)
    trackAction(getString(R.string.analytics_action_favorites_gift_removed))
  }
}
