/*
 * Serves both creating and editing: onCreate picks a DraftEventPresenter when the intent carries
 * no EventViewModel and an EventEditPresenter otherwise, and the rest of the screen talks to it
 * only through BaseEventPresenter. Form state lives in the views plus recipient, selectedDate and
 * photoFile; save gathers it into a create or edit request and hands it with the photo to
 * uploadImageAndCreate. The presenter answers through showEvent and onEventSaved, while the
 * recipient picker and photo screen answer through onActivityResult.
 */
package biz.cylevik.gifteka.ui.events.create.stage1

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.services.EventCreateRequest
import biz.cylevik.gifteka.data.network.services.EventEditRequest
import biz.cylevik.gifteka.data.network.services.MonetaryEventSettingsResponse
import biz.cylevik.gifteka.models.event.DraftEvent
import biz.cylevik.gifteka.models.event.EventType
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.EmptyPhotoActivity
import biz.cylevik.gifteka.ui.base.BaseActivity
import biz.cylevik.gifteka.ui.events.create.stage1.recipient.SelectEventRecipientActivity
import biz.cylevik.gifteka.ui.events.create.stage2.AddParticipantsActivity
import biz.cylevik.gifteka.ui.events.create.stage3.CreateEventAddGiftsActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R
import java.io.File
import java.net.URI
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import unnamed.BaseEventPresenter
import unnamed.DateFormatting
import unnamed.DraftEventPresenter
import unnamed.EventEditPresenter
import unnamed.EventViewModel
import unnamed.hideKeyboard
import unnamed.setOnClickAction
import unnamed.setTextAndMoveCursor
import unnamed.toStartOfDayZoned

/**
 * The first stage of an event: its details. A new event is saved as a draft and the next stage
 * opens; an event or draft opened with createIntent(context, EventViewModel) is edited and
 * returned under EXTRA_EVENT_VIEW_MODEL.
 */
class CreateEventActivity : BaseActivity(), BaseEventPresenter.EventView, DatePickerDialog.OnDateSetListener {

    /**
     * Wrapper that onEventSaved posts on MainApp.bus, carrying the draft made on the create path.
     */
    class DraftEventHolder(val event: DraftEvent)

    class EventIdHolder(val eventId: Int)

    private lateinit var sdvPhoto: SimpleDraweeView
    private lateinit var tvRecipient: TextView
    private lateinit var tilTitle: TextInputLayout
    private lateinit var etTitle: EditText
    private lateinit var tvDate: TextView
    private lateinit var etDescription: EditText
    private lateinit var switchSurprise: SwitchCompat
    private lateinit var switchVisibleToEveryone: SwitchCompat
    private lateinit var switchRequiredInvitation: SwitchCompat
    private lateinit var vgMoney: ViewGroup
    private lateinit var etSum: EditText
    private lateinit var etComment: EditText
    private lateinit var switchHideSum: SwitchCompat
    private lateinit var switchMoneyWillReturn: SwitchCompat
    private lateinit var vgChipIn: ViewGroup
    private lateinit var switchDirectChipIn: SwitchCompat
    private lateinit var etPayPal: EditText
    private lateinit var etVenmo: EditText

    /**
     * Set in onCreate before any click action is attached, so save and onDestroy find it
     * initialized.
     */
    private lateinit var presenter: BaseEventPresenter

    /**
     * Null when a new event is created.
     */
    private var eventViewModel: EventViewModel? = null
    /**
     * Decides which sections onCreate shows, whether money and chip-in data go into the request,
     * and which stage follows a new draft.
     */
    private lateinit var eventType: EventType
    private var recipient: User? = null
    /**
     * Null until a date is picked or loaded; save then sends a null event date.
     */
    private var selectedDate: LocalDate? = null
    /**
     * Set only by a photo result, and preferred over the server image whenever showEvent redraws.
     */
    private var photoFile: File? = null

    private val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_event)
        bindViews()

        // Only the createIntent overload taking an EventViewModel sets this extra; its presence
        // alone selects edit mode.
        eventViewModel = intent.getParcelableExtra(EXTRA_IN_EVENT)
        val viewModel = eventViewModel
        if (viewModel == null) {
            // A missing type extra falls back to GIFT; if parse returns null for the stored value,
            // the !! throws.
            eventType = EventType.parse(intent.getIntExtra(EXTRA_IN_EVENT_TYPE, EventType.GIFT.value))!!
            presenter = DraftEventPresenter(this, this)
            findViewById<TextView>(R.id.tvAction).text = getString(R.string.label_next)
        } else {
            eventType = viewModel.getType()
            presenter = EventEditPresenter(this, this, viewModel.isDraft())
            findViewById<TextView>(R.id.tvAction).text = getString(R.string.event_create_action_save)
            // Fills the form from the intent's model at once, before the load below answers.
            showEvent(viewModel)
            // Loading records the event's status, so an event rejected before is saved through
            // editAfterReject.
            (presenter as EventEditPresenter).loadEvent2(viewModel.getId())
        }

        // Money fields show only for MONETARY_GIFT, and chip-in fields for every type but
        // CONGRATULATION; save applies the same two rules.
        vgMoney.visibility = if (eventType == EventType.MONETARY_GIFT) View.VISIBLE else View.GONE
        vgChipIn.visibility = if (eventType == EventType.CONGRATULATION) View.GONE else View.VISIBLE

        sdvPhoto.setOnClickAction { showPhotoDialog() }
        findViewById<View>(R.id.vgRecipient).setOnClickAction {
            // The current recipient is passed along; the picked one returns under RC_RECIPIENT to
            // onActivityResult.
            this@CreateEventActivity.startActivityForResult(SelectEventRecipientActivity.createIntent(this@CreateEventActivity, recipient), RC_RECIPIENT)
        }
        findViewById<View>(R.id.vgDate).setOnClickAction { showDatePicker() }
        findViewById<View>(R.id.vgAction).setOnClickAction { save() }
    }

    override fun onDestroy() {
        presenter.clearSubscriptions()
        super.onDestroy()
    }

    /**
     * Must run right after setContentView and before anything reads the lateinit views, which
     * would otherwise throw UninitializedPropertyAccessException.
     */
    private fun bindViews() {
        sdvPhoto = findViewById(R.id.sdvPhoto)
        tvRecipient = findViewById(R.id.tvRecipient)
        tilTitle = findViewById(R.id.tilTitle)
        etTitle = findViewById(R.id.etTitle)
        tvDate = findViewById(R.id.tvDate)
        etDescription = findViewById(R.id.etDescription)
        switchSurprise = findViewById(R.id.switchSurprise)
        switchVisibleToEveryone = findViewById(R.id.switchVisibleToEveryone)
        switchRequiredInvitation = findViewById(R.id.switchRequiredInvitation)
        vgMoney = findViewById(R.id.vgMoney)
        etSum = findViewById(R.id.etSum)
        etComment = findViewById(R.id.etComment)
        switchHideSum = findViewById(R.id.switchHideSum)
        switchMoneyWillReturn = findViewById(R.id.switchMoneyWillReturn)
        vgChipIn = findViewById(R.id.vgChipIn)
        switchDirectChipIn = findViewById(R.id.switchDirectChipIn)
        etPayPal = findViewById(R.id.etPayPal)
        etVenmo = findViewById(R.id.etVenmo)
    }

    private fun showRecipient(user: User?) {
        recipient = user
        tvRecipient.text = user?.getFullName()
    }

    private fun showDate(date: LocalDate?) {
        selectedDate = date
        tvDate.text = date?.format(dateFormatter)
    }

    private fun showDatePicker() {
        val date = selectedDate ?: LocalDate.now()
        // DatePickerDialog months are 0-based, LocalDate months 1-based.
        DatePickerDialog(this, this, date.year, date.monthValue - 1, date.dayOfMonth).show()
    }

    override fun onDateSet(datePicker: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // Undoes the shift made in showDatePicker: picker month 0 becomes month 1.
        showDate(LocalDate.of(year, month + 1, dayOfMonth))
    }

    private fun showPhotoDialog() {
        // Positions follow photo_dialog_options: 0 camera, 1 library, 2 cancel.
        AlertDialog.Builder(this)
                .setItems(resources.getStringArray(R.array.photo_dialog_options)) { dialog, which ->
                    when (which) {
                        // Camera and library both report back under RC_PHOTO, so onActivityResult
                        // handles them alike.
                        0 -> startActivityForResult(EmptyPhotoActivity.createCameraImageIntent(this), RC_PHOTO)
                        1 -> startActivityForResult(EmptyPhotoActivity.createGalleryImageIntent(this), RC_PHOTO)
                        else -> dialog.dismiss()
                    }
                }
                .show()
    }

    private fun save() {
        val title = etTitle.text.toString()
        // A title of only spaces counts as missing: the error shows and no request is sent.
        if (title.isBlank()) {
            tilTitle.isErrorEnabled = true
            tilTitle.error = getString(R.string.event_create_no_title_error)
            return
        }
        tilTitle.isErrorEnabled = false

        // The picked date becomes the start of that day through toStartOfDayZoned and is formatted
        // as an ISO offset date-time; no date gives null.
        val eventDate = selectedDate?.toStartOfDayZoned()?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        val description = etDescription.text.toString()
        // Chip-in is always off for CONGRATULATION, whatever the hidden switch holds.
        val isDirectChipIn = eventType != EventType.CONGRATULATION && switchDirectChipIn.isChecked
        // Accounts are trimmed and blank ones sent as null, so "  " becomes null; with chip-in off
        // both are null.
        val payPalAccount = if (isDirectChipIn) etPayPal.text.toString().trim().ifEmpty { null } else null
        val venmoAccount = if (isDirectChipIn) etVenmo.text.toString().trim().ifEmpty { null } else null

        val viewModel = eventViewModel
        // In edit mode, meaning a stored view model, an EventEditRequest carries that event's id;
        // otherwise a create request is built.
        val request = if (viewModel == null) {
            EventCreateRequest(eventDate, title, description, recipient?.id, eventType,
                    switchSurprise.isChecked, switchVisibleToEveryone.isChecked, switchRequiredInvitation.isChecked,
                    isDirectChipIn, payPalAccount, venmoAccount)
        } else {
            EventEditRequest(viewModel.getId(), eventDate, title, description, recipient?.id, eventType,
                    switchSurprise.isChecked, switchVisibleToEveryone.isChecked, switchRequiredInvitation.isChecked,
                    isDirectChipIn, payPalAccount, venmoAccount)
        }
        // Money settings are attached only for MONETARY_GIFT, with the sum sent as the raw typed
        // text.
        if (eventType == EventType.MONETARY_GIFT) {
            request.putMonetaryEventSettings(MonetaryEventSettingsResponse(etSum.text.toString(),
                    etComment.text.toString(), switchHideSum.isChecked, switchMoneyWillReturn.isChecked))
        }

        hideKeyboard()
        // photoFile is null unless a photo was picked; it travels with the request in this single
        // call.
        presenter.uploadImageAndCreate(photoFile, request)
    }

//BaseEventPresenter.EventView

    override fun showEvent(event: EventViewModel) {
        // Any call here turns later saves into edits of this event and makes onEventSaved return a
        // result instead of opening the next stage.
        eventViewModel = event
        // A locally picked photo wins over the event's middle image.
        sdvPhoto.setImageURI(photoFile?.let { Uri.fromFile(it).toString() } ?: event.getImage()?.middle)
        showRecipient(event.getRecipient())
        etTitle.setTextAndMoveCursor(event.getTitle())
        // The stored date string is parsed with DateFormatting.parseToZone and cut to its local
        // date; no date clears the label.
        showDate(event.getEventDate()?.let { DateFormatting.parseToZone(it).toLocalDate() })
        etDescription.setTextAndMoveCursor(event.getDescription())
        switchSurprise.isChecked = event.isSurprise()
        switchVisibleToEveryone.isChecked = !event.isHidden()
        switchRequiredInvitation.isChecked = event.isInvitationRequired()
        event.getMonetaryEventSettings()?.let {
            etSum.setTextAndMoveCursor(it.summ)
            etComment.setTextAndMoveCursor(it.comment)
            switchHideSum.isChecked = it.isHideSumm
            switchMoneyWillReturn.isChecked = it.isMoneyWillReturn
        }
        // Chip-in fields are filled only when the model has an event.
        event.event?.let {
            switchDirectChipIn.isChecked = it.isDirectChipIn
            etPayPal.setTextAndMoveCursor(it.payPalAccount)
            etVenmo.setTextAndMoveCursor(it.venmoAccount)
        }
    }

    override fun onEventSaved(event: EventViewModel) {
        // In edit mode the saved model goes back to the caller and this screen closes.
        if (eventViewModel != null) {
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_EVENT_VIEW_MODEL, event))
            finish()
            return
        }
        // Closes the type screen and puts the new draft on the drafts list.
        MainApp.bus.post(DraftEventHolder(event.draftEvent!!))
        // GIFT drafts continue to the gifts stage; every other type goes to adding participants.
        if (eventType == EventType.GIFT) {
            startActivity(CreateEventAddGiftsActivity.createIntent(this, event))
        } else {
            startActivity(AddParticipantsActivity.createIntent(this, event))
        }
        // Finishing removes this form from the back stack, so going back from the next stage does
        // not return here.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, keeping the current recipient and photo.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // The picker's user is read from EXTRA_RESULT_USERS; if it is absent, the recipient
            // stays as it was.
            RC_RECIPIENT -> data?.getParcelableExtra<User>("EXTRA_RESULT_USERS")?.let { showRecipient(it) }
            RC_PHOTO -> {
                val uris = EmptyPhotoActivity.getResultFileUris(data)
                // Only the first returned uri is used; an empty list keeps the previous photo.
                if (uris.isNotEmpty()) {
                    // File(URI) accepts only file: URIs; any other scheme throws
                    // IllegalArgumentException.
                    val file = File(URI(uris[0].toString()))
                    photoFile = file
                    sdvPhoto.setImageURI(Uri.fromFile(file).toString())
                }
            }
        }
    }

    companion object {
        const val EXTRA_EVENT_VIEW_MODEL = "EXTRA_EVENT_VIEW_MODEL"

        private const val EXTRA_IN_EVENT_TYPE = "EXTRA_IN_EVENT_TYPE"
        private const val EXTRA_IN_EVENT = "EXTRA_IN_EVENT"

        private const val RC_RECIPIENT = 101
        private const val RC_PHOTO = 111

        fun createIntent(context: Context, eventType: EventType): Intent {
            return Intent(context, CreateEventActivity::class.java)
                    .putExtra(EXTRA_IN_EVENT_TYPE, eventType.value)
        }

        fun createIntent(context: Context, eventViewModel: EventViewModel): Intent {
            return Intent(context, CreateEventActivity::class.java)
                    .putExtra(EXTRA_IN_EVENT, eventViewModel as Parcelable)
        }
    }
}
