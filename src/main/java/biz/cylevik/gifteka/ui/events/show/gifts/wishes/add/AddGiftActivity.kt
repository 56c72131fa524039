/*
 * Collects a gift's photo, title, description, price and link, passes them to an upload presenter,
 * and returns the saved gift to the caller as an RESULT_OK result. The companion builds three
 * kinds of intent: a new gift, a new gift prefilled from a wish, and an edit. onCreate reads these
 * extras to pick a draft or regular presenter, set the currency, prefill the fields and switch to
 * edit mode. Photo and save clicks go to PhotoClickListener and SaveClickListener, which read this
 * activity's internal fields. The presenter calls back onGiftAdded or onGiftEdited to finish the
 * activity, and price and link edits schedule delayed analytics that onDestroy cancels.
 */
package biz.cylevik.gifteka.ui.events.show.gifts.wishes.add

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.preferences.GiftWish
import biz.cylevik.gifteka.models.preferences.asGiftViewModel
import biz.cylevik.gifteka.ui.EmptyPhotoActivity
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R
import java.io.File
import java.net.URI
import unnamed.AnalyticsController
import rx.subscriptions.CompositeSubscription
import unnamed.DelayConfig
import unnamed.DraftGiftUploadPresenter
import unnamed.GiftPresenter
import unnamed.GiftUploadPresenter
import unnamed.GiftUploadPresenter.GiftUploadView
import unnamed.GiftViewModel
import rx.Subscription
import unnamed.DecimalDigitsInputFilter
import unnamed.hideKeyboard
import unnamed.loadUrlResized

class AddGiftActivity : BaseActivity(),
        GiftUploadView {


    companion object {
        /**
         * Carries no gift extra, so SaveClickListener takes the uploadImage path and sends the
         * chosen photo file.
         */
        fun createIntent(context: Context, eventId: Int, currency: Int?, isDraft: Boolean): Intent {
            val intent = Intent(context, AddGiftActivity::class.java)
            intent.putExtra("EXTRA_IN_EVENT_ID", eventId)
            intent.putExtra("EXTRA_IN_CURRENCY", currency)
            intent.putExtra("EXTRA_IN_IS_DRAFT", isDraft)
            return intent
        }

        /**
         * Adds the wish as a GiftViewModel, which prefills the form and makes save call addGift
         * with the wish's existing image instead of a photo file.
         */
        fun createWishIntent(context: Context, eventId: Int, currency: Int?, wish: GiftWish, isDraft: Boolean): Intent {
            val intent = Intent(context, AddGiftActivity::class.java)
            intent.putExtra("EXTRA_IN_EVENT_ID", eventId)
            intent.putExtra("EXTRA_IN_CURRENCY", currency)
            intent.putExtra("EXTRA_IN_GIFT", wish.asGiftViewModel(isDraft))
            intent.putExtra("EXTRA_IN_IS_DRAFT", isDraft)
            return intent
        }

        /**
         * No event id or currency is passed, so eventId stays 0, the presenter's currency is never set and
         * the price hint shows no currency.
         */
        fun createEditIntent(context: Context,
                             gift: GiftViewModel,
                             isDraft: Boolean): Intent {
            val intent = Intent(context, AddGiftActivity::class.java)
            intent.putExtra("EXTRA_IN_GIFT", gift)
            intent.putExtra("EXTRA_IS_EDIT_MODE", true)
            intent.putExtra("EXTRA_IN_IS_DRAFT", isDraft)
            return intent
        }
    }

    /**
     * Holds every delayed analytics subscription so onDestroy can cancel all pending ones at once.
     */
    private val subscriptions: CompositeSubscription = CompositeSubscription()
    /**
     * Pixel size used for both the width and the height when loading the photo preview.
     */
    private val photoSizeProvider by lazy {
        resources.getDimensionPixelSize(R.dimen.gift_add_photo_size)
    }
    /**
     * Lazy, so the intent is read on first use in onCreate and not during construction, when the
     * activity has no intent yet.
     */
    private val isDraftProvider by lazy {
        intent.getBooleanExtra("EXTRA_IN_IS_DRAFT", false)
    }

    private lateinit var photoView: SimpleDraweeView
    /**
     * These views are internal because SaveClickListener reads their text and sets errors on the
     * layouts directly.
     */
    internal lateinit var titleLayout: TextInputLayout
    internal lateinit var titleEdit: EditText
    internal lateinit var descriptionEdit: EditText
    internal lateinit var priceLayout: TextInputLayout
    internal lateinit var priceEdit: EditText
    internal lateinit var linkEdit: EditText
    private lateinit var addButton: TextView

    /**
     * Assigned in onCreate, so the currency block and the listeners must not run before it.
     */
    internal lateinit var presenter: GiftUploadPresenter

    /**
     * The photo chosen through the picker or restored from saved state; passed to uploadImage and
     * editGift.
     */
    internal var photoFile: File? = null
    /**
     * Set only when a gift extra is present; SaveClickListener needs its id in edit mode and its
     * image for wishes and edits.
     */
    internal var gift: GiftViewModel? = null

    /**
     * Stays 0 for the edit intent, which carries no event id.
     */
    internal var eventId: Int = 0
    internal var editMode: Boolean = false

    /**
     * Latest pending price analytics, cancelled and replaced on every price change.
     */
    private var priceSubscription: Subscription? = null
    private var linkSubscription: Subscription? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_gift)

        initViews()

        val screenName = getString(R.string.analytics_screen_event_add_gift)
        this.assignScreenName(screenName)

        priceEdit.setFilters(arrayOf<InputFilter>(DecimalDigitsInputFilter(2)))

        // Must come before the event-id block, which sets the presenter's currency.
        if (isDraftProvider) {
            presenter = DraftGiftUploadPresenter(this)
        } else {
            presenter = GiftPresenter(this)
        }

        // Present for new and wish intents; the currency is parsed from the int extra and the
        // price hint becomes the price label followed by the currency in parentheses.
        if (intent.hasExtra("EXTRA_IN_EVENT_ID")) {
            eventId = intent.getIntExtra("EXTRA_IN_EVENT_ID", 0)
            // An unparsable currency code fails onCreate here.
            val currency = Currency.parse(intent.getIntExtra("EXTRA_IN_CURRENCY", 0))
                    ?: throw NullPointerException()
            presenter.currency = currency
            priceLayout.hint = """${getString(R.string.gift_add_price)} ($currency)"""
        }

        if (intent.hasExtra("EXTRA_IN_GIFT")) {
            gift = intent.getParcelableExtra("EXTRA_IN_GIFT")
            fillFields()
            // Only createEditIntent sets this flag, so a wish stays in create mode.
            if (intent.hasExtra("EXTRA_IS_EDIT_MODE")) {
                showEditMode()
            }
        }

        // Restores a photo chosen before recreation; onSaveInstanceState stored it with
        // Uri.fromFile, giving the file: URI that File(URI) requires.
        savedInstanceState?.getParcelable<Uri>("ARG_UPLOAD_FILE_URI")?.let {
            val file = File(URI(it.toString()))
            photoFile = file
            photoView.loadUrlResized(it.toString(), photoSizeProvider, photoSizeProvider)
        }

        // Attached last, because addTextWatchers checks the screen name assigned above, and
        // showEditMode can overwrite that name.
        setClickListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        photoFile?.let {
            outState.putParcelable("ARG_UPLOAD_FILE_URI", Uri.fromFile(it))
        }
        super.onSaveInstanceState(outState)
    }

    private fun initViews() {
        photoView = findViewById(R.id.sdvImage)
        titleLayout = findViewById(R.id.tilTitle)
        titleEdit = findViewById(R.id.etTitle)
        descriptionEdit = findViewById(R.id.etDescription)
        priceLayout = findViewById(R.id.tilPrice)
        priceEdit = findViewById(R.id.etPrice)
        linkEdit = findViewById(R.id.etLink)
        addButton = findViewById(R.id.tvAdd)
    }

    /**
     * Replaces the screen name, so later analytics are reported under the edit screen.
     */
    private fun showEditMode() {
        editMode = true
        addButton.text = getString(R.string.gift_add_edit)
        setTitle(R.string.gift_add_title_edit_gift)
        val s = getString(R.string.analytics_screen_event_edit_gift)
        this.assignScreenName(s)
    }

    /**
     * A null or zero price leaves the price field empty; otherwise the Double's own text is shown,
     * e.g. 1500.0 becomes "1500.0".
     */
    private fun fillFields() {
        val n = gift ?: return
        titleEdit.setText(n.title, TextView.BufferType.EDITABLE)
        descriptionEdit.setText(n.description, TextView.BufferType.EDITABLE)
        linkEdit.setText(n.url, TextView.BufferType.EDITABLE)
        photoView.setImageURI(n.image?.middle)
        if (n.price != null && n.price != 0.0) {
            priceEdit.setText(n.price.toString(), TextView.BufferType.EDITABLE)
        }
    }

    /**
     * Passes the saved gift back under EXTRA_OUT_GIFT and closes the screen.
     */
    private fun finishWithGift(giftViewModel: GiftViewModel) {
        hideKeyboard()
        val result = Intent()
        result.putExtra("EXTRA_OUT_GIFT", giftViewModel)
        setResult(Activity.RESULT_OK, result)
        this.finish()
    }


    override fun onGiftEdited(giftViewModel: GiftViewModel) {
        finishWithGift(giftViewModel)
    }


    override fun onGiftAdded(giftViewModel: GiftViewModel) {
        finishWithGift(giftViewModel)
    }


    private fun setClickListeners() {
        addButton.setOnClickListener(SaveClickListener(DelayConfig.delay, this))
        photoView.setOnClickListener(PhotoClickListener(DelayConfig.delay, this))
        addTextWatchers()
    }

    private fun addTextWatchers() {
        // Nothing can be tracked without a screen name
        if (screenName == null) return
        priceEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Cancelling the pending subscription before scheduling a new one leaves at most one
            // pending price event however fast the user types.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                priceSubscription?.unsubscribe()
                if (editMode) {
                    val action = getString(R.string.analytics_action_edit_gift_set_sum)
                    subscribePriceSave(action)
                } else {
                    val action = getString(R.string.analytics_action_create_gift_set_sum)
                    subscribePriceSave(action)
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })


        linkEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Same cancel-then-reschedule pattern as the price watcher, kept in a separate
                // subscription.
                linkSubscription?.unsubscribe()
                if (editMode) {
                    val action = getString(R.string.analytics_action_edit_gift_set_link)
                    subscribeLinkSave(action)
                } else {
                    val action = getString(R.string.analytics_action_create_gift_set_link)
                    subscribeLinkSave(action)
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }


    /**
     * Lets the click listeners report analytics through this activity's trackAction.
     */
    internal fun trackEvent(action: String) {
        trackAction(action)
    }

    private fun subscribePriceSave(action: String) {
        // The throw is not reached from the watchers, since addTextWatchers returns early when
        // screenName is null.
        priceSubscription = AnalyticsController.trackActionDelayed(screenName ?: throw NullPointerException(), action)
                .also { subscriptions.add(it) }
    }

    private fun subscribeLinkSave(action: String) {
        linkSubscription = AnalyticsController.trackActionDelayed(screenName ?: throw NullPointerException(), action)
                .also { subscriptions.add(it) }
    }


    /**
     * Request code 111 comes from PhotoClickListener for both camera and gallery; a cancelled
     * result is ignored, and only the first returned URI is used.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            111 -> {
                val uris = EmptyPhotoActivity.getResultFileUris(data)
                if (uris.isNotEmpty()) {
                    val file = File(URI(uris[0].toString()))
                    photoFile = file
                    photoView.loadUrlResized(Uri.fromFile(file).toString(), photoSizeProvider, photoSizeProvider)
                }
            }
        }
    }

    override fun onDestroy() {
        // Cancels analytics still pending when the screen closes.
        subscriptions.unsubscribe()
        super.onDestroy()
    }
}
