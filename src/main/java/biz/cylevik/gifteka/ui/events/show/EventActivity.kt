/*
 * Shows one event or draft event under a collapsing app bar with a tabbed pager, and sends the
 * user's menu actions to a presenter. onCreate restores the model from saved state or launch
 * extras, picks DraftEventActionsPresenter or EventPresenter from the draft flag, and calls
 * presenter.showTab with the event id. Results come in through the overridden view callbacks
 * showEventViewModel, showEventUpdated, showPages and showError. New models travel over a private
 * RxBus that is subscribed only between onStart and onStop, and updateViewModel binds each one to
 * the header and requests the pages again. The flags errorShown, viewModelLoaded and
 * ignoreNextUpdate decide which updates get bound and which menu items are visible.
 */
package biz.cylevik.gifteka.ui.events.show

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.support.design.widget.AppBarLayout
import android.support.v7.app.AlertDialog
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.models.event.DraftEvent
import biz.cylevik.gifteka.models.event.DraftEventStatus
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.event.EventStatus
import biz.cylevik.gifteka.ui.FullScreenImageActivity
import biz.cylevik.gifteka.ui.base.BaseActivity
import biz.cylevik.gifteka.ui.events.create.stage1.CreateEventActivity

import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

import unnamed.AnalyticsController
import unnamed.BaseEventFragment
import unnamed.ChatFragment
import unnamed.DateFormatting
import unnamed.DraftEventActionsPresenter
import unnamed.EventActionsPresenter
import unnamed.EventGiftsFragment
import unnamed.EventGreetingsFragment
import unnamed.EventPagerAdapter
import unnamed.EventParticipantsFragment
import unnamed.EventPresenter
import unnamed.DelayConfig
import unnamed.EventViewModel
import unnamed.LoadStateHost
import unnamed.RxBus
import unnamed.SettingsStore
import unnamed.ShareHelper
import unnamed.TextInputDialog
import unnamed.ViewStateSwitcher
import unnamed.addEventToCalendar
import unnamed.getBitmap
import unnamed.getScreenHeight
import unnamed.showToast
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subjects.BehaviorSubject

class EventActivity : BaseActivity(), AppBarLayout.OnOffsetChangedListener, TextInputDialog.TextInputListener,
        LoadStateHost, EventActionsPresenter.EventActionsView {

    /**
     * Request codes tell apart the two results this screen waits for: the edit screen's returned
     * model and the cancel-reason dialog's text.
     */
    companion object Launcher {

        private const val REQUEST_EVENT_VIEW_MODEL_UPDATE = 111
        private const val REQUEST_CANCEL_EVENT = 113

        private val LOG_TAG = "__${EventActivity::class.java.simpleName}"

        /**
         * Entry point for callers; the builder fills the same extra keys that onCreate,
         * takePendingPage and hasApiError read back.
         */
        fun createIntentBuilder(context: Context): ShowEventIntentBuilder {
            return ShowEventIntentBuilder(context)
        }
    }

    private lateinit var vBackground: View
    private lateinit var tvStatus: TextView
    private lateinit var appBar: AppBarLayout
    private lateinit var vpEvents: ViewPager
    private lateinit var sdvPhoto: SimpleDraweeView
    private lateinit var tabLayout: TabLayout

    /**
     * Set only by showEventViewModel and cleared by showError; while false, onPrepareOptionsMenu
     * hides the menu group for a loaded event.
     */
    private var viewModelLoaded = false
    /**
     * Holds the last value of the "hidden" test in onOffsetChanged, so the text and icon colors
     * are repainted only when that value flips, not on every scroll step.
     */
    private var toolbarCollapsed = false
    /**
     * Set by error code 40 and cleared by onRetry; while true, updateViewModel drops every model
     * and the menu group is hidden.
     */
    private var errorShown = false
    /**
     * Stays true only when onCreate already bound a model from extras or saved state; the first
     * bus delivery after that is skipped because it carries the model that was just bound.
     */
    private var ignoreNextUpdate = true

    /**
     * Colors are lazy because a Context is needed to resolve them, and they are first read in
     * onOffsetChanged, after onCreate.
     */
    private val lightSecondaryColor: Int by lazy {
        ContextCompat.getColor(this, R.color.light_text_secondary)
    }

    private val lightPrimaryColor: Int by lazy {
        ContextCompat.getColor(this, R.color.light_text_primary)
    }

    private val darkSecondaryColor: Int by lazy {
        ContextCompat.getColor(this, R.color.dark_text_secondary)
    }

    private val darkPrimaryColor: Int by lazy {
        ContextCompat.getColor(this, R.color.dark_text_primary)
    }

    private val primaryColor: Int by lazy {
        ContextCompat.getColor(this, R.color.indigo)
    }

    /**
     * Used only below API 21, where onOffsetChanged subtracts it from the pager height.
     */
    private val statusBarHeight: Int by lazy {
        readStatusBarHeight()
    }

    private val screenHeight: Int by lazy {
        getScreenHeight(this)
    }

    /**
     * -1 means no id was found; onCreate then finishes the activity.
     */
    private var eventId: Int = -1
    private var eventViewModel: EventViewModel? = null
    /**
     * -1 until takePendingPage runs once, then 0, so the launch page extra is applied a single
     * time.
     */
    private var pendingPage: Int = -1

    private lateinit var presenter: EventActionsPresenter
    private lateinit var tabsAdapter: EventPagerAdapter
    private var subscription: Subscription? = null
    /**
     * The bus starts with a plain Any() value, so it is never empty; updates are typed by the
     * EventViewModel subscription in onStart. toSerialized lets posts come from more than one
     * thread.
     */
    private val bus = RxBus<Any>(BehaviorSubject.create(Any()).toSerialized())

    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
    override lateinit var tvErrorMessage: TextView

    /**
     * Opens the full-screen image, then ignores clicks on the same view until delay ms later, when
     * a posted runnable sets clickable back. Each listener instance keeps its own flag, so
     * toolbar, status label and photo each lock separately.
     */
    class ToolbarClickDebouncer(private val delay: Long,
                                private val activity: EventActivity) : View.OnClickListener {

        private var clickable = true

        override fun onClick(view: View) {
            if (clickable) {
                clickable = false
                activity.openFullScreenImage()
                view.postDelayed({ clickable = true }, delay)
            }
        }
    }

    /**
     * Same lock-then-reopen pattern for the status label; a second tap within delay ms opens
     * nothing.
     */
    class StatusClickDebouncer(private val delay: Long,
                               private val activity: EventActivity) : View.OnClickListener {


        private var clickable = true

        override fun onClick(view: View) {
            if (clickable) {
                clickable = false
                activity.openFullScreenImage()
                view.postDelayed({ clickable = true }, delay)
            }
        }
    }

    /**
     * Same pattern for the header photo.
     */
    class PhotoClickDebouncer(private val delay: Long,
                              private val activity: EventActivity) : View.OnClickListener {


        private var clickable = true

        override fun onClick(view: View) {
            if (clickable) {
                clickable = false
                activity.openFullScreenImage()
                view.postDelayed({ clickable = true }, delay)
            }
        }
    }

    /**
     * Order matters: views must be found before showDefaultState and bindLoadAndError use them,
     * and the API-error check finishes the activity before any listener or adapter is set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event)
        Log.d(LOG_TAG, "onCreate")
        vBackground = findViewById(R.id.vBackground)
        tvStatus = findViewById(R.id.tvStatus) as TextView
        appBar = findViewById(R.id.appbar) as AppBarLayout
        vpEvents = findViewById(R.id.vpEvents) as ViewPager
        tabLayout = findViewById(R.id.tabEvents) as TabLayout
        sdvPhoto = findViewById(R.id.sdvPhoto) as SimpleDraweeView
        showDefaultState()
        bindLoadAndError(this)
        if (hasApiError(intent)) { finish(); return }
        toolbar?.setOnClickListener(ToolbarClickDebouncer(DelayConfig.delay, this))
        tvStatus.setOnClickListener(StatusClickDebouncer(DelayConfig.delay, this))
        sdvPhoto.setOnClickListener(PhotoClickDebouncer(DelayConfig.delay, this))
        tabsAdapter = EventPagerAdapter(this, supportFragmentManager)
        vpEvents.adapter = tabsAdapter
        tabLayout.setupWithViewPager(vpEvents)
        // Saved state wins over the launch intent, so after recreation the last bound event or
        // draft is restored rather than the one first passed in.
        val event: Event? = savedInstanceState?.getParcelable<Event>("biz.cylevik.gifteka.EXTRA_EVENT")
                ?: intent.getParcelableExtra("biz.cylevik.gifteka.EXTRA_EVENT")
        val draftEvent: DraftEvent? = savedInstanceState?.getParcelable<DraftEvent>("biz.cylevik.gifteka.EXTRA_DRAFT_EVENT")
                ?: intent.getParcelableExtra("biz.cylevik.gifteka.EXTRA_DRAFT_EVENT")
        // When both are present the event is used and the draft ignored; when neither is,
        // eventViewModel stays null and only an id is taken from the intent.
        when {
            event != null -> eventViewModel = EventViewModel.fromEvent(event)
            draftEvent != null -> eventViewModel = EventViewModel.fromDraftEvent(draftEvent)
        }
        // The presenter type is fixed here from the draft flag; the casts to DraftEventActionsPresenter
        // and EventPresenter in the menu handlers depend on this choice.
        presenter = if (isDraftEvent()) DraftEventActionsPresenter(this) else EventPresenter(this)
        // Without a model, ignoreNextUpdate is cleared so the first model from the presenter is
        // bound. With one, it is bound right away and also posted so later subscribers see it.
        if (eventViewModel == null) {
            eventId = intent.getIntExtra("biz.cylevik.gifteka.EXTRA_EVENT_ID", -1)
            ignoreNextUpdate = false
        } else {
            eventViewModel!!.let {
                eventId = it.getId()
                bus.post(it)
                bindEventViewModel(it)
            }
        }
        if (eventId == -1) { finish(); return }
        // A draft already in the LAUNCHED state is not shown; the screen toasts and closes instead
        // of loading it.
        val draftLaunched = eventViewModel?.let {
            it.isDraft() && it.draftEvent!!.state == DraftEventStatus.LAUNCHED
        } ?: false
        if (draftLaunched) {
            showToast(R.string.event_draft_launched)
            finish()
        } else {
            switchToLoad(false)
            presenter.showTab(eventId)
        }
        AnalyticsController.trackPagerScreens(vpEvents)
        assignScreenName(getString(R.string.analytics_screen_event))
    }

    private fun selectTab(position: Int) {
        // Positions outside 0 until count, such as a negative one, are ignored, so a missing tab
        // never moves the pager.
        if (position >= 0 && position < tabsAdapter.count) vpEvents.setCurrentItem(position, true)
    }

    /**
     * The numbered selectors map page numbers to fragment classes: 1 gifts, 2 greetings, 3 chat, 4
     * participants, matching the numbers set by the builder's withPage methods.
     */
    fun selectTabFour() {
        val position = tabsAdapter.indexOfTab(EventParticipantsFragment::class.java)
        selectTab(position)
    }

    fun selectTabTwo() {
        val position = tabsAdapter.indexOfTab(EventGreetingsFragment::class.java)
        selectTab(position)
    }

    fun selectTabThree() {
        val position = tabsAdapter.indexOfTab(ChatFragment::class.java)
        selectTab(position)
    }

    fun selectTabOne() {
        val position = tabsAdapter.indexOfTab(EventGiftsFragment::class.java)
        selectTab(position)
    }

    /**
     * Runs when the activity is already open and gets a new intent. The new intent is not stored
     * with setIntent, so later calls to hasApiError(intent) still read the first launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (hasApiError(intent)) {
            SettingsStore.clearSettings()
            finish()
        }
    }

    /**
     * True only when the exception extra is an ApiException whose code is 15002; a missing extra,
     * another type or another code gives false.
     */
    private fun hasApiError(intent: Intent) = (intent.getSerializableExtra("biz.cylevik.gifteka.EXTRA_EXCEPTION")
            as? ApiException)?.let { it.code == 15002 } ?: false

    private fun openFullScreenImage() {
        // Nothing happens while no model or no image is present.
        eventViewModel?.getImage()?.let {
            startActivity(FullScreenImageActivity.createIntent(this, it))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Either value may be null; onCreate reads both keys and prefers the event.
        outState.putParcelable("biz.cylevik.gifteka.EXTRA_EVENT", eventViewModel?.event)
        outState.putParcelable("biz.cylevik.gifteka.EXTRA_DRAFT_EVENT", eventViewModel?.draftEvent)
        super.onSaveInstanceState(outState)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle?) {
        outState.putParcelable("biz.cylevik.gifteka.EXTRA_EVENT", eventViewModel?.event)
        outState.putParcelable("biz.cylevik.gifteka.EXTRA_DRAFT_EVENT", eventViewModel?.draftEvent)
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun onStart() {
        super.onStart()
        appBar.addOnOffsetChangedListener(this)
        // The subscription lives only between onStart and onStop, and onStop removes both it and
        // the offset listener in the reverse order they were added here.
        subscription = bus.observe(EventViewModel::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<EventViewModel> { updateViewModel(it) })
    }

    override fun onStop() {
        subscription?.unsubscribe()
        subscription = null
        appBar.removeOnOffsetChangedListener(this)
        super.onStop()
    }

    /**
     * Jumps to the first page without animation, then posts a fresh model built from the updated
     * event; the bus subscriber binds it and asks for the pages again.
     */
    override fun showEventUpdated(event: Event) {
        vpEvents.setCurrentItem(0, false)
        bus.post(EventViewModel.fromEvent(event))
    }

    /**
     * The field is assigned before posting, so when the bus delivers this model, updateViewModel
     * sees a non-null eventViewModel and applies the ignoreNextUpdate rule.
     */
    override fun showEventViewModel(eventVM: EventViewModel) {
        eventViewModel = eventVM
        bus.post(eventVM)
        viewModelLoaded = true
    }

    /**
     * Every error clears viewModelLoaded and refreshes the menu. Code -1 and code 40 show the
     * message in this screen's error state; only 40 also sets errorShown and blocks later updates.
     * 15002 returns to the main state before the base handling, and other codes go straight to the
     * base handling.
     */
    override fun showError(errorCode: Int, message: String?, force: Boolean) {
        viewModelLoaded = false
        when (errorCode) {
            -1 -> {
                tvErrorMessage.text = message
                switchToError()
            }
            15002 -> {
                switchToMain()
                super.showError(errorCode, message, force)
            }
            40 -> {
                errorShown = true
                tvErrorMessage.text = message
                switchToError()
            }
            else -> super.showError(errorCode, message, force)
        }
        invalidateOptionsMenu()
    }

    /**
     * Example: opened with an event extra, onCreate binds it and leaves ignoreNextUpdate true; the
     * first delivery is skipped and the flag cleared, and every later model is bound and sent to
     * presenter.showEventPages.
     */
    private fun updateViewModel(viewModel: EventViewModel) {
        if (errorShown) return
        if (eventViewModel == null) { // it's first update
            ignoreNextUpdate = false
        } else if (ignoreNextUpdate) {
            ignoreNextUpdate = false
            return
        }
        bindEventViewModel(viewModel)
        presenter.showEventPages(viewModel)
    }

    private fun bindEventViewModel(viewModel: EventViewModel) {
        eventViewModel = viewModel
        val event = viewModel.event
        val draftEvent = viewModel.draftEvent
        // Event data takes priority; the draft is bound only when the model holds no event.
        event?.let { bindEvent(it) } ?: draftEvent?.let { bindDraftEvent(it) }
    }

    /**
     * Sets title, photo, tab indicator color and status label from the event status. An ACTIVE
     * event hides the label through alpha 0 only, so the view keeps its place and its click
     * listener.
     */
    private fun bindEvent(event: Event) {
        title = event.title
        sdvPhoto.setImageURI(event.image?.middle)
        val status = event.status
        val color = status.color
        tabLayout.setSelectedTabIndicatorColor(color)
        if (status == EventStatus.ACTIVE) {
            tvStatus.alpha = 0f
        } else {
            tvStatus.alpha = 1f
            tvStatus.text = status.toString()
            tvStatus.background?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
        // Canceled and archived events get their own background color and a dimmer photo (alpha
        // 0.2 against 0.6 for the rest).
        when (status) {
            EventStatus.CANCELED, EventStatus.ARCHIVED -> {
                vBackground.setBackgroundColor(Color.parseColor("#373636"))
                sdvPhoto.alpha = .2f
            }
            else -> {
                vBackground.setBackgroundColor(Color.parseColor("#514E4E"))
                sdvPhoto.alpha = .6f
            }
        }
        invalidateOptionsMenu()
    }

    /**
     * Drafts always show the draft label tinted orange; background and photo alpha are left as
     * they were.
     */
    private fun bindDraftEvent(draftEvent: DraftEvent) {
        title = draftEvent.title
        sdvPhoto.setImageURI(draftEvent.image?.middle)
        tvStatus.text = getString(R.string.event_status_draft)
        tvStatus.background?.setColorFilter(ContextCompat.getColor(this, R.color.orange), PorterDuff.Mode.SRC_IN)
        invalidateOptionsMenu()
    }

    /**
     * errorShown is cleared before the new request so the model that answers it is not dropped by
     * updateViewModel.
     */
    override fun onRetry() {
        switchToLoad()
        errorShown = false
        presenter.showTab(eventId)
    }

    /**
     * Runs the LoadStateHost default first, then shows tabs only in the "main" state and refreshes
     * the menu, because visibility rules there depend on the current state.
     */
    override fun switchTo(state: String, runAnimation: Boolean) {
        super<LoadStateHost>.switchTo(state, runAnimation)
        when (state) {
            "main" -> tabLayout.visibility = View.VISIBLE
            else -> tabLayout.visibility = View.GONE
        }
        invalidateOptionsMenu()
    }

    /**
     * The pending page is applied after setTabs so that indexOfTab can find the new fragments.
     * Example: launched with withPageThree, the first call selects the chat tab and later calls
     * return -1 and leave the current tab alone.
     */
    override fun showPages(pages: List<BaseEventFragment>, tabMode: Int) {
        switchToMain()
        tabsAdapter.setTabs(pages)
        tabLayout.tabMode = tabMode
        when (takePendingPage()) {
            1 -> selectTabOne()
            2 -> selectTabTwo()
            3 -> selectTabThree()
            4 -> selectTabFour()
        }
    }

    /**
     * The menu resource follows the draft flag at the moment the menu is created; the menu is
     * rebuilt when invalidateOptionsMenu runs after a bind.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (isDraftEvent())
            menuInflater.inflate(R.menu.draft_event_menu, menu)
        else
            menuInflater.inflate(R.menu.event_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Calendar visibility needs only an event date. For a model holding an event, the group stays
     * hidden while the launch intent carries the 15002 error or while no model has come from
     * showEventViewModel; otherwise each item follows its can* flag on the event.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (errorShown) {
            menu.setGroupVisible(R.id.menu_items, false)
        } else {
            menu.findItem(R.id.action_add_to_calendar)
                    ?.isVisible = eventViewModel?.getEventDate() != null
            // The other menu items are adjusted only when the model holds an event.
            eventViewModel?.event?.let {
                if (isDraftEvent())
                    return super.onPrepareOptionsMenu(menu)

                if (hasApiError(intent)) return super.onPrepareOptionsMenu(menu)
                menu.setGroupVisible(R.id.menu_items, viewModelLoaded)
                if (!viewModelLoaded) return super.onPrepareOptionsMenu(menu)
                val iEdit = menu.findItem(R.id.action_edit)
                val iCancel = menu.findItem(R.id.action_cancel)
                val iArchive = menu.findItem(R.id.action_archive)
                val iLeave = menu.findItem(R.id.action_leave)
                iEdit.isVisible = it.canEdit
                iCancel.isVisible = it.canCancel
                iArchive.isVisible = it.canArchive
                iLeave.isVisible = it.canLeave
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Draft and event menus handle different item ids, and each branch casts presenter to the type
     * chosen in onCreate. The call to super runs for every item, handled or not.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (isDraftEvent()) {
            when (item.itemId) {
                R.id.action_delete -> (presenter as DraftEventActionsPresenter).removeDraftEvent(eventId)
                R.id.action_add_to_calendar -> {
                    // The stored date string is parsed and only the local date is passed to the
                    // calendar, so the time of day is dropped.
                    val eventDate = DateFormatting.parseDateTime(eventViewModel!!.getEventDate()!!).toLocalDate()
                    addEventToCalendar(eventDate,
                            eventViewModel!!.getTitle(), eventViewModel!!.getDescription())
                }
                R.id.action_edit -> {
                    trackAction(getString(R.string.analytics_action_edit))
                    // The edited model comes back in onActivityResult under
                    // REQUEST_EVENT_VIEW_MODEL_UPDATE.
                    startActivityForResult(CreateEventActivity
                            .createIntent(this, eventViewModel!!),
                            REQUEST_EVENT_VIEW_MODEL_UPDATE)
                }
            }
        } else {
            when (item.itemId) {
                R.id.action_edit -> {
                    trackAction(getString(R.string.analytics_action_edit))
                    startActivityForResult(CreateEventActivity
                            .createIntent(this, eventViewModel!!), REQUEST_EVENT_VIEW_MODEL_UPDATE)
                }
                R.id.action_cancel -> {
                    trackAction(getString(R.string.analytics_action_cancel))
                    // The reason typed in this dialog arrives in onTextEntered with
                    // REQUEST_CANCEL_EVENT, which then calls the presenter's cancel.
                    TextInputDialog.TextInputDialogBuilder(this)
                            .setTitle(R.string.event_action_cancel_title)
                            .setMessage(R.string.event_action_cancel_message)
                            .setHint(R.string.event_action_cancel_hint)
                            .setRequestCode(REQUEST_CANCEL_EVENT)
                            .setNegativeButtonText(android.R.string.cancel)
                            .setPositiveButtonText(R.string.event_action_cancel_ok)
                            .build().show(supportFragmentManager, null)
                }
                R.id.action_archive -> {
                    trackAction(getString(R.string.analytics_action_archive))
                    // Archiving needs an explicit confirm; the negative button only closes the
                    // dialog.
                    AlertDialog.Builder(this)
                            .setTitle(R.string.event_action_archive_title)
                            .setMessage(R.string.event_action_archive_message)
                            .setPositiveButton(R.string.event_action_archive_ok) { _, _ ->
                                (presenter as EventPresenter).archive(getEventViewModel()?.event!!)
                            }
                            .setNegativeButton(android.R.string.cancel, null)
                            .show()
                }
                R.id.action_share_instagram -> {
                    trackAction(getString(R.string.analytics_action_share_instagram))
                    // Shares the bitmap currently drawn in the header photo, not a file or link.
                    ShareHelper.shareBitmap(this, sdvPhoto.getBitmap())
                }
                R.id.action_share_fb -> {
                    trackAction(getString(R.string.analytics_action_share_facebook))
                    eventViewModel!!.event!!.let {
                        ShareHelper.shareLink(this, it.title, it.description, it.image?.original)
                    }
                }
                R.id.action_leave -> {
                    trackAction(getString(R.string.analytics_action_leave))
                    (presenter as EventPresenter).leave(eventViewModel!!.event!!)
                }
                R.id.action_add_to_calendar -> {
                    val eventDate = DateFormatting.parseDateTime(eventViewModel!!.getEventDate()!!).toLocalDate()
                    addEventToCalendar(eventDate,
                            eventViewModel!!.getTitle(), eventViewModel!!.getDescription())
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Acts only on a confirmed answer to the cancel dialog; other request codes and dismissals are
     * ignored.
     */
    override fun onTextEntered(confirmed: Boolean, requestCode: Int, text: String?, data: Bundle?) {
        if (requestCode == REQUEST_CANCEL_EVENT)
            if (confirmed)
                (presenter as EventPresenter).cancel(eventViewModel!!.event!!, text!!)
    }

    /**
     * Expects a model holding a draft; it broadcasts the draft id on the app-wide bus as an
     * EventDeletedMessage before closing.
     */
    override fun onClose() {
        val id = eventViewModel!!.draftEvent!!.id
        MainApp.bus.post(EventDeletedMessage(id))
        finish()
    }

    /**
     * Looks the system dimension up by name and returns 0 when the platform has no such resource.
     */
    fun readStatusBarHeight(): Int
            = resources.getIdentifier("status_bar_height", "dimen", "android").let {
        if (it > 0) resources.getDimensionPixelSize(it)
        else 0
    }

    /**
     * Example: app bar 600 px tall, offset -200, so 400 px of it stays visible; with a 1920 px
     * screen the pager is set to 1520 px, and below API 21 a 72 px status bar makes it 1448 px.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // The pager fills the screen below the visible part of the app bar
        val toolbarVisibleHeight = getViewHeight(appBarLayout) - Math.abs(verticalOffset)
        var pagerHeight = screenHeight - toolbarVisibleHeight
        if (Build.VERSION.SDK_INT < 21) pagerHeight -= statusBarHeight
        // The layout is changed only when the height really differs, which avoids a relayout on
        // every scroll event.
        if (Math.abs(vpEvents.height - pagerHeight) > 0) {
            Log.d(LOG_TAG, "onOffsetChanged:: pagerHeight = $pagerHeight")
            vpEvents.layoutParams.height = pagerHeight
            // Assigning layoutParams back to the view makes it take the edited height before
            // requestLayout.
            vpEvents.layoutParams = vpEvents.layoutParams
            vpEvents.requestLayout()
        }
        // Light colors while the app bar is (almost) fully expanded, dark colors otherwise
        val ratio = Math.abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange
        val hidden = ratio < 0.01
        if (toolbarCollapsed != hidden) {
            toolbarCollapsed = hidden
            if (hidden) {
                tabLayout.setTabTextColors(lightSecondaryColor, lightPrimaryColor)
                toolbar?.apply {
                    setTitleTextColor(lightPrimaryColor)
                    navigationIcon?.setColorFilter(lightPrimaryColor, PorterDuff.Mode.SRC_IN)
                    overflowIcon?.setColorFilter(lightPrimaryColor, PorterDuff.Mode.SRC_IN)
                }
            } else {
                tabLayout.setTabTextColors(darkSecondaryColor, darkPrimaryColor)
                toolbar?.apply {
                    setTitleTextColor(darkPrimaryColor)
                    navigationIcon?.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)
                    overflowIcon?.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }

    /**
     * A null view counts as height 0.
     */
    private fun getViewHeight(view: View?) = view?.height ?: 0

    /**
     * Only OK results are used; the edit screen's model replaces the current one through the same
     * path as a presenter result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_EVENT_VIEW_MODEL_UPDATE) {
            val viewModel = data!!.getParcelableExtra<EventViewModel>("EXTRA_EVENT_VIEW_MODEL")
            showEventViewModel(viewModel)
            invalidateOptionsMenu()
        }
    }

    /**
     * Also read by the archive confirm callback, which reads the model at click time rather than
     * when the dialog was built.
     */
    fun getEventViewModel() = eventViewModel

    /**
     * Gives other code the same bus that carries EventViewModel updates to this activity.
     */
    fun getBus() = bus

    /**
     * False while no model is bound, so an id-only launch is treated as a normal event until a
     * model arrives.
     */
    private fun isDraftEvent() = eventViewModel?.isDraft() ?: false

    /**
     * Returns EXTRA_PAGE from the launch intent on the first call, or -1 when it is absent or
     * already taken.
     */
    private fun takePendingPage(): Int {
        var page = -1
        if (pendingPage == -1) {
            pendingPage = 0
            page = intent.getIntExtra("biz.cylevik.gifteka.EXTRA_PAGE", -1)
        }
        return page
    }

    /**
     * Each with-method puts one extra and returns the builder for chaining; build returns the same
     * Intent instance each time.
     */
    class ShowEventIntentBuilder(context: Context) {

        private val intent = Intent(context, EventActivity::class.java)

        fun withEvent(event: Event) = this.apply {
            intent.putExtra("biz.cylevik.gifteka.EXTRA_EVENT", event)
        }

        fun withDraftEvent(event: DraftEvent) = this.apply {
            intent.putExtra("biz.cylevik.gifteka.EXTRA_DRAFT_EVENT", event)
        }

        fun withEventId(id: Int) = this.apply {
            intent.putExtra("biz.cylevik.gifteka.EXTRA_EVENT_ID", id)
        }

        /**
         * An exception with code 15002 makes the activity finish in onCreate before loading
         * anything.
         */
        fun withException(e: ApiException) = this.apply {
            intent.putExtra("biz.cylevik.gifteka.EXTRA_EXCEPTION", e)
        }

        fun withPageOne() = withPage(1)

        fun withPageTwo() = withPage(2)

        fun withPageThree() = withPage(3)

        fun withPageFour() = withPage(4)

        private fun withPage(i: Int) = apply {
            intent.putExtra("biz.cylevik.gifteka.EXTRA_PAGE", i)
        }

        fun build() = intent
    }

    /**
     * Posted on MainApp.bus by onClose with the draft's id.
     */
    class EventDeletedMessage constructor(val eventId: Int)

    /**
     * The pager is the view LoadStateHost treats as main content when switching between load,
     * error and main states.
     */
    override val mainView: View get() = vpEvents
}
