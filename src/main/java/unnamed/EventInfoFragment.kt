/*
 * Shows the information screen for one event or draft event: the type icon, owner, recipient, date
 * countdown, description, statistics, progress and the bottom action buttons. onCreate reads the
 * view model from the arguments that createInstance stores. onViewCreated looks up the views and
 * starts a looping pulse on the type icon. Each updateEventViewModel call then rebinds the screen
 * from the new model. The presenter gets this fragment as its view, decides which actions apply
 * and loads progress; the overridden EventActionsView methods receive its results, and
 * onDestroyView clears its subscriptions and stops the pulse.
 */
package unnamed

import android.animation.Animator
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.event.DraftEvent
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.event.EventType
import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.events.show.AccessLevel
import biz.cylevik.gifteka.ui.events.show.EventActivity
import biz.cylevik.gifteka.ui.events.show.info.ActionType

import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.ChronoUnit

/**
 * Also serves as a screen-title provider for analytics and as a listener for the decline
 * confirmation dialog.
 */
class EventInfoFragment : BaseEventFragment(), AnalyticsController.ScreenTitleProvider,
        TextInputDialog.TextInputListener, EventInfoActionsPresenter.EventActionsView {

    private lateinit var dateRemainedValue: TextView

    private lateinit var descriptionGroup: ViewGroup

    private lateinit var descriptionText: TextView

    private lateinit var bottomButtons: ViewGroup

    private lateinit var leftButton: TextView
    private lateinit var rightButton: TextView

    private lateinit var bottomButtonGroup : ViewGroup
    private lateinit var bottomButtonText : TextView

    private lateinit var surpriseAlert: TextView

    private lateinit var eventTypeIcon: ImageView
    private lateinit var ownerGroup: ViewGroup
    private lateinit var ownerAvatar: SimpleDraweeView
    private lateinit var ownerName: TextView

    private lateinit var recipientGroup: ViewGroup
    private lateinit var recipientAvatar: SimpleDraweeView
    private lateinit var recipientName: TextView

    private lateinit var statsGroup: ViewGroup
    private lateinit var countParticipantsGroup: ViewGroup
    private lateinit var countParticipants: TextView
    private lateinit var requestIcon: ImageView
    private lateinit var greetingsGroup: ViewGroup
    private lateinit var countGreetings: TextView
    private lateinit var messagesGroup: ViewGroup
    private lateinit var countMessages: TextView
    private lateinit var participantsGroup: ViewGroup
    private lateinit var participantsCount: TextView
    private lateinit var progressGroup: ViewGroup
    private lateinit var progressBar: ProgressBar
    private lateinit var progressTitle: TextView
    private lateinit var progressValue: TextView
    private lateinit var subProgressValue: TextView
    private lateinit var dateRemainedTitle: TextView

    /**
     * Built when the field is initialised, with this fragment as its view, so it exists before any
     * lifecycle callback runs.
     */
    internal val presenter = EventInfoActionsPresenter(this)

    /**
     * Kept so that onDestroyView can stop the self-restarting animation; it is null again once the
     * view is destroyed.
     */
    private var pulseAnimator: ObjectAnimator? = null

    /**
     * Wraps an event so that it can be posted on MainApp.bus when the event changes or is
     * declined.
     */
    data class EventHolder(val event: Event)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d("EventInfoFragment", "onCreate $savedInstanceState")
        /**
         * Both !! throw if the fragment was not created through createInstance, because this key
         * is the only source of the view model.
         */
        val eventViewModel = arguments!!.getParcelable<EventViewModel>("ARG_EVENT_VIEW_MODEL")!!
        this.eventViewModel = eventViewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_event_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("EventInfoFragment", "onViewCreated $savedInstanceState")

        // Each cast throws if the layout lacks the id; the root view is available here because
        // onCreateView has already returned it.
        eventTypeIcon = this.view?.findViewById<View>(R.id.ivEventType) as ImageView
        // A new animator is started each time a view is created, and it is paired with the cancel
        // in onDestroyView.
        pulseAnimator = startPulseAnimation(eventTypeIcon)
        surpriseAlert = this.view?.findViewById<View>(R.id.tvSurpriseAlert) as TextView

        ownerGroup = this.view?.findViewById<View>(R.id.vgOwner) as ViewGroup
        ownerAvatar = this.view?.findViewById<View>(R.id.sdvOwnerAvatar) as SimpleDraweeView
        ownerName = this.view?.findViewById<View>(R.id.tvOwnerName) as TextView

        recipientGroup = this.view?.findViewById<View>(R.id.vgRecipient) as ViewGroup
        recipientAvatar = this.view?.findViewById<View>(R.id.sdvRecipientAvatar) as SimpleDraweeView
        recipientName = this.view?.findViewById<View>(R.id.tvRecipientName) as TextView

        statsGroup = this.view?.findViewById<View>(R.id.vgStats) as ViewGroup
        participantsGroup = this.view?.findViewById<View>(R.id.vgParticipants) as ViewGroup
        progressGroup = this.view?.findViewById<View>(R.id.vgProgress) as ViewGroup
        progressBar = this.view?.findViewById<View>(R.id.pbProgressIndicator) as ProgressBar
        progressTitle = this.view?.findViewById<View>(R.id.tvProgressTitle) as TextView
        progressValue = this.view?.findViewById<View>(R.id.tvProgressValue) as TextView
        subProgressValue = this.view?.findViewById<View>(R.id.tvSubProgressValue) as TextView
        dateRemainedTitle = this.view?.findViewById<View>(R.id.tvDateRemainedTitle) as TextView
        dateRemainedValue = this.view?.findViewById<View>(R.id.tvDateRemainedValue) as TextView

        descriptionGroup = this.view?.findViewById<View>(R.id.vgDescription) as ViewGroup
        descriptionText = this.view?.findViewById<View>(R.id.tvDescription) as TextView

        bottomButtons = this.view?.findViewById<View>(R.id.bottomButtons) as ViewGroup
        leftButton = this.view?.findViewById<View>(R.id.tvBtnLeft) as TextView
        rightButton = this.view?.findViewById<View>(R.id.tvBtnRight) as TextView

        requestIcon = this.view?.findViewById<View>(R.id.ivRequestToParticipant) as ImageView

        bottomButtonGroup = this.view?.findViewById<View>(R.id.bottomButton) as ViewGroup
        bottomButtonText = this.view?.findViewById<View>(R.id.tvBottomButton) as TextView

        // Reads the type from activityEventViewModel rather than the fragment's own model, so the
        // icon is set before the first updateEventViewModel call.
        setEventTypeIcon(activityEventViewModel.getType())
    }

    /**
     * Maps the presenter's ActionType to one of two layouts: the left/right pair in bottomButtons,
     * or the single bottomButtonGroup used only for drafts. Each branch sets the visibility of
     * both containers, so no layout left over from an earlier call stays visible.
     */
    private fun updateBottomButtons() {

        when (presenter.resolveActionType(eventViewModel)) {

            ActionType.JOIN -> {
                bottomButtonGroup.visibility = View.GONE
                bottomButtons.visibility = View.VISIBLE

                leftButton.text = getString(R.string.event_action_join)
                leftButton.visibility = View.VISIBLE
                // JOIN and SEND_REQUEST show the same label, but they attach different listeners,
                // so the tap does different work.
                leftButton.setOnClickListener(JoinClickListener(DelayConfig.delay, this))
                rightButton.visibility = View.GONE
            }

            ActionType.APPROVE_OR_DECLINE -> {
                bottomButtonGroup.visibility = View.GONE
                bottomButtons.visibility = View.VISIBLE

                leftButton.text = getString(R.string.event_action_decline_ok)
                leftButton.visibility = View.VISIBLE
                leftButton.setOnClickListener(DeclineClickListener(DelayConfig.delay, this))
                rightButton.text = getString(R.string.event_action_accept)
                rightButton.visibility = View.VISIBLE
                rightButton.setOnClickListener(AcceptClickListener(DelayConfig.delay, this))
            }

            ActionType.SEND_REQUEST -> {
                bottomButtonGroup.visibility = View.GONE
                bottomButtons.visibility = View.VISIBLE

                leftButton.text = getString(R.string.event_action_join)
                leftButton.visibility = View.VISIBLE
                leftButton.setOnClickListener(SendRequestClickListener(DelayConfig.delay, this))
                rightButton.visibility = View.GONE
            }

            ActionType.REQUEST_SENT -> {
                bottomButtonGroup.visibility = View.GONE
                bottomButtons.visibility = View.VISIBLE

                leftButton.text = getString(R.string.event_action_withdraw)
                leftButton.visibility = View.VISIBLE
                leftButton.setOnClickListener(WithdrawClickListener(DelayConfig.delay, this))
                rightButton.visibility = View.GONE
            }

            ActionType.NONE -> {
                bottomButtonGroup.visibility = View.GONE
                bottomButtons.visibility = View.GONE

                leftButton.visibility = View.GONE
                rightButton.visibility = View.GONE
            }

            // Drafts hide the pair and use the single wide button, whose text and listener are set
            // here.
            ActionType.DRAFT ->{
                bottomButtonGroup.visibility = View.VISIBLE
                bottomButtons.visibility = View.GONE

                bottomButtonText.visibility = View.VISIBLE
                bottomButtonText.text = getString(R.string.event_draft_add_recipient_action_run)

                leftButton.visibility = View.GONE
                rightButton.visibility = View.GONE

                bottomButtonText.setOnClickListener(DraftClickListener(DelayConfig.delay,this))
            }
        }
    }

    /**
     * Nothing happens when the dialog was cancelled. On success, event!! throws if no event is
     * loaded at that time.
     */
    override fun onTextEntered(success: Boolean, requestCode: Int, text: String?, bundle: Bundle?) {
        // request code of the decline confirmation dialog
        if (requestCode == 444) {
            if (success) {
                trackAction(getString(R.string.analytics_action_decline))
                presenter.declineEvent(event!!)
            }
        }
    }

    /**
     * These child views are looked up only here, so the lateinit count fields stay unset until
     * bindStatistics first takes its participant branch.
     */
    private fun bindStatsViews() {
        countParticipants = statsGroup.findViewById(R.id.tvCountParticipants)
        countGreetings = statsGroup.findViewById(R.id.tvCountGreetings)
        countMessages = statsGroup.findViewById(R.id.tvCountMessages)
        countParticipantsGroup = statsGroup.findViewById(R.id.vgCountParticipants)
        greetingsGroup = statsGroup.findViewById(R.id.vgGreetings)
        messagesGroup = statsGroup.findViewById(R.id.vgMessages)
    }

    /**
     * Posts the refreshed event on the bus and also pushes a new view model built from it to
     * eventActivityObservable.
     */
    override fun showEvent(event: Event) {
        MainApp.bus.post(EventHolder(event))
        eventActivityObservable.post(EventViewModel.fromEvent(event))
    }

    /**
     * Posts the declined event before finishing the host activity, so that subscribers still
     * receive it.
     */
    override fun onEventDeclined(event: Event) {
        MainApp.bus.post(EventHolder(event))
        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        presenter.clearSubscriptions()

        // Stops the looping pulse so it no longer holds the destroyed view.
        pulseAnimator?.removeAllListeners()
        // Listeners are removed first because cancel() also fires onAnimationEnd, and that handler
        // would otherwise start the animator again.
        pulseAnimator?.cancel()
        pulseAnimator = null

        Log.d("EventInfoFragment", "onDestroyView")

    }

    override fun onDestroy() {
        super.onDestroy()

        Log.d("EventInfoFragment", "onDestroy")
    }

    /**
     * The super call runs first. Several helpers below read the inherited eventViewModel and event
     * rather than this parameter.
     */
    override fun updateEventViewModel(eventViewModel: EventViewModel) {
        super.updateEventViewModel(eventViewModel)

        updateBottomButtons()

        setEventTypeIcon(eventViewModel.getType())
        bindOwner(eventViewModel.getOwner())
        bindRecipient(eventViewModel.getRecipient())

        updateDateRemained(eventViewModel.getEventDate())
        updateDescription(eventViewModel.getDescription())

        val event = eventViewModel.event
        val draftEvent = eventViewModel.draftEvent

        // A loaded event takes precedence over a draft. If both are null, the statistics views
        // keep their previous state.
        when {
            event != null -> {
                bindStatistics(event)
            }

            draftEvent != null -> {
                hideStatistics(draftEvent)
            }
        }
    }

    /**
     * A null owner leaves the avatar, name and listener from any earlier bind untouched.
     */
    private fun bindOwner(owner: User?) {
        if (owner != null) {
            ownerGroup.setOnClickListener(OwnerClickListener(DelayConfig.delay, this, owner))
            ownerAvatar.setImageURI(owner.photo?.middle)
            ownerName.text = owner.getFullName()
        }
    }

    private fun bindRecipient(recipient: User?) {
        if (recipient != null) {
            recipientGroup.setOnClickListener(RecipientClickListener(DelayConfig.delay, this, recipient))
            recipientAvatar.setImageURI(recipient.photo?.middle)
            // The current user sees the "me" label instead of their own name.
            recipientName.text = if (eventViewModel.isCurrentUserRecipient())
                getString(R.string.event_show_info_recipient_me) else recipient.getFullName()
        }
    }

    /**
     * Picks one of four captions: past, today, a number of days, or tomorrow. A null date hides
     * only the title.
     */
    private fun updateDateRemained(eventDate: String?) {
        if (eventDate == null) {
            dateRemainedTitle.visibility = View.GONE
            return
        }

        dateRemainedTitle.visibility = View.VISIBLE

        val eventDateTime = DateFormatting.parseToZone(eventDate)
        val currentDate = LocalDateTime.now().toLocalDate()
        val eventDate1 = eventDateTime.toLocalDate()

        // Cleared first so that only the days-ahead case shows a number.
        dateRemainedValue.text = null
        when {
            eventDateTime.isBefore(LocalDateTime.now()) -> {
                dateRemainedTitle.text = getString(R.string.event_show_info_the_event_took_place)
            }

            eventDate1.isEqual(currentDate) -> {
                dateRemainedTitle.text = getString(R.string.event_show_info_event_today)
            }

            else -> {
                // Counts whole 24-hour days from now. Suppose now is day 1 at 20:00: an event on
                // day 4 at 22:00 gives 3, while an event on day 2 at 10:00 is 14 hours away, gives
                // 0 and falls into the tomorrow caption. Every later date less than 24 hours ahead
                // gives 0.
                val count = ChronoUnit.DAYS.between(LocalDateTime.now(), eventDateTime).toInt()
                if (count > 0) {
                    dateRemainedTitle.text = getString(R.string.event_show_info_time_until_to_event)
                    dateRemainedValue.text = resources.getQuantityString(R.plurals.event_show_info_time_until_to_event_value_days, count, count)
                } else {
                    dateRemainedTitle.text = getString(R.string.event_show_info_event_tomorrow)
                }
            }
        }
    }

    private fun updateDescription(description: String?) {
        // TextUtils.isEmpty treats both null and "" as empty, so the description block is hidden
        // in either case.
        val infoExists = !TextUtils.isEmpty(description)
        descriptionGroup.visibility = if (infoExists) View.VISIBLE else View.GONE
        descriptionText.text = description
        // The alert shows only when the loaded event resolves to SURPRISE_RECEIVER; a null event
        // leaves it hidden.
        surpriseAlert.visibility = if (event?.let { it.resolveAccessLevel() } != AccessLevel.SURPRISE_RECEIVER) View.GONE else View.VISIBLE
    }

    /**
     * PARTICIPANT and FULL see the full statistics block and the progress line. Every other access
     * level sees only the participant count. Missing statistics or missing fields display as "0".
     */
    fun bindStatistics(event: Event) {
        when (event.resolveAccessLevel()) {
            AccessLevel.PARTICIPANT, AccessLevel.FULL -> {
                statsGroup.visibility = View.VISIBLE
                participantsGroup.visibility = View.GONE
                bindStatsViews()
                countGreetings.text = event.statistics?.greetings?.toString() ?: "0"
                countMessages.text = event.statistics?.messages?.toString() ?: "0"
                countParticipants.text = event.statistics?.participants?.toString() ?: "0"

                // The request marker shows for any non-null count other than zero.
                if (event.statistics?.requests != null && event.statistics?.requests != 0) {
                    requestIcon.visibility = View.VISIBLE
                } else {
                    requestIcon.visibility = View.GONE
                }

                // This is null when the host is not an EventActivity, and the null is passed as it
                // stands to the three count listeners.
                val eventActivity = dataBaseActivity as? EventActivity

                countParticipantsGroup.setOnClickListener(CountParticipantsClickListener(DelayConfig.delay, eventActivity))

                greetingsGroup.setOnClickListener(GreetingsClickListener(DelayConfig.delay, eventActivity))

                messagesGroup.setOnClickListener(MessagesClickListener(DelayConfig.delay, eventActivity))

                when (event.type) {
                    EventType.GIFT -> bindGiftsProgress()
                    EventType.MONETARY_GIFT -> bindMoneyProgress(event.resolveAccessLevel())
                    // Congratulations have no progress, so the method returns before progressGroup
                    // is made visible, and that group keeps whatever visibility it already had.
                    EventType.CONGRATULATION -> return
                }
                progressGroup.visibility = View.VISIBLE

                return
            }

            else -> {
                statsGroup.visibility = View.GONE
                participantsGroup.visibility = View.VISIBLE
                // Looked up from the fragment's root view, not from statsGroup, each time this
                // branch runs.
                participantsCount = view?.findViewById<View>(R.id.tvParticipantsCount) as TextView
                participantsCount.text = event.statistics?.participants?.toString() ?: "0"
                return
            }
        }
    }

    /**
     * Drafts have no statistics, so both blocks are hidden. The draft argument is not read.
     */
    private fun hideStatistics(draft: DraftEvent) {
        participantsGroup.visibility = View.GONE
        statsGroup.visibility = View.GONE
    }

    private fun setEventTypeIcon(type: EventType) {
        val iconId = when (type) {
            EventType.GIFT -> R.drawable.im_event_information_gift
            EventType.MONETARY_GIFT -> R.drawable.im_event_information_money_gift
            EventType.CONGRATULATION -> R.drawable.im_event_information_congratulation
        }
        eventTypeIcon.setImageResourceId(iconId)
        // The listener captures the type passed in, so it is replaced on every call to keep it in
        // step with the icon.
        eventTypeIcon.setOnClickListener(EventTypeIconClickListener(DelayConfig.delay, this, type))
    }

    /**
     * Receiving a draft from the presenter closes the screen instead of showing it.
     */
    override fun showDraftEvent(draftEvent: DraftEvent) {
        activity?.finish()
    }

    /**
     * FULL access always loads the money progress. A participant loads it only when the sum is not
     * hidden; otherwise a fixed hidden text is shown at once, without a load.
     */
    private fun bindMoneyProgress(accessLevel: AccessLevel) {

        progressTitle.text = getString(R.string.event_show_info_progress_money_title)

        when (accessLevel) {

            AccessLevel.FULL -> presenter.loadMoneyProgress(event!!)

            AccessLevel.PARTICIPANT -> {
                // Throws if a monetary event has no monetaryEventSettings.
                if (event!!.monetaryEventSettings!!.isHideSumm) {
                    setProgressValue(getString(R.string.event_show_info_progress_money_hidden))
                } else {
                    presenter.loadMoneyProgress(event!!)
                }
            }

            else -> setProgressValue(getString(R.string.event_show_info_progress_money_hidden))
        }
    }

    private fun bindGiftsProgress() {
        progressTitle.text = getString(R.string.event_show_info_progress_gifts_title)
        // The presenter's result arrives later in showProgress, which replaces the progress bar
        // with the text.
        presenter.loadProgress(event!!)
    }

    override fun showProgress(collectedCount: Int, collectedPct: Double) {
        // Formats as collected out of statistics.gifts; that second argument is null when the
        // event has no statistics.
        setProgressValue(getString(R.string.event_show_info_progress_gifts_value, collectedCount, event!!.statistics?.gifts))
    }

    override fun showMoneyProgress(collected: Double, total: Double?, currency: Currency?) {

        // With no total, only the collected amount is shown; otherwise it is shown as collected
        // against total. A null currency passes null format arguments.
        val value = if (total == null) {
            getString(R.string.event_show_info_progress_money_value, currency?.format(collected))
        } else {
            getString(R.string.event_show_info_progress_money_value_full, currency?.format(collected), currency?.format(total))
        }

        setProgressValue(value)
    }

    private fun setProgressValue(value: String) {
        progressBar.visibility = View.GONE
        progressValue.visibility = View.VISIBLE
        progressValue.text = value

        // The settings comment is shown or hidden only for monetary gifts; for other types
        // subProgressValue is left as it was.
        if (eventViewModel.getType() == EventType.MONETARY_GIFT) {
            val comment = eventViewModel.getMonetaryEventSettings()?.comment

            if (comment == null) {
                subProgressValue.visibility = View.GONE
            } else {
                subProgressValue.text = comment
                subProgressValue.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Resolved on each access, so it needs the fragment to be attached to a context.
     */
    override val screenName: String get() = getString(R.string.analytics_screen_event_info)

    companion object Factory {
        // Stores the model under the same key that onCreate reads; the two strings must match.
        fun createInstance(eventViewModel: EventViewModel): EventInfoFragment {
            val fragment = EventInfoFragment()
            val args = Bundle()
            args.putParcelable("ARG_EVENT_VIEW_MODEL", eventViewModel)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Builds a scale animation on the given view, starts it and returns it so that the caller can
     * cancel it.
     */
    private fun startPulseAnimation(view: View?): ObjectAnimator {

        // Two pulses in each run. The scale rises to 1.4 at fractions 0.2 and 0.8 and returns to 1
        // at 0.4 and 1.0, with a rest between 0.4 and 0.6. With 700 ms per run, the peaks fall at
        // 140 ms and 560 ms.
        val scaleXKeys = arrayOf<Keyframe>(
                Keyframe.ofFloat(0F, 1f),
                Keyframe.ofFloat(0.2f, 1.4f),
                Keyframe.ofFloat(0.4f, 1f),
                Keyframe.ofFloat(0.6f, 1f),
                Keyframe.ofFloat(0.8f, 1.4f),
                Keyframe.ofFloat(1f, 1f))

        // Kept identical to the X keys so that the icon scales uniformly.
        val scaleYKeys = arrayOf<Keyframe>(
                Keyframe.ofFloat(0F, 1f),
                Keyframe.ofFloat(0.2f, 1.4f),
                Keyframe.ofFloat(0.4f, 1f),
                Keyframe.ofFloat(0.6f, 1f),
                Keyframe.ofFloat(0.8f, 1.4f),
                Keyframe.ofFloat(1f, 1f))

        val scaleXHolder = PropertyValuesHolder.ofKeyframe("scaleX", *scaleXKeys)
        val scaleYHolder = PropertyValuesHolder.ofKeyframe("scaleY", *scaleYKeys)

        val animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXHolder, scaleYHolder)

        animator!!.repeatMode = ValueAnimator.REVERSE
        animator.duration = 700

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(p0: Animator) {
                // Restarts the animation after every end, with a 5000 ms gap from then on. This
                // loop continues until the listener is removed, and onDestroyView removes it.
                animator.startDelay = 5000
                animator.start()
            }

            override fun onAnimationCancel(p0: Animator) {
            }

            override fun onAnimationRepeat(p0: Animator) {
            }

            override fun onAnimationStart(p0: Animator) {
            }
        });

        // Only the first run waits 1000 ms; each later run uses the 5000 ms set in onAnimationEnd.
        animator.startDelay = 1000;

        animator.start();


        return animator;
    }

    /**
     * A string resource id, unlike screenName, so no context is needed to read it.
     */
    override val titleId: Int get() = R.string.event_show_info_title


}
