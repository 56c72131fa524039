/*
 * Shows an event's gift list in a RecyclerView backed by a load-more adapter whose delegates
 * render event gifts, draft gifts, money gifts and plain title strings. A presenter, chosen from
 * the fragment arguments as the draft or regular kind, loads pages and calls back into the view
 * methods, which append rows and put a string header before the first money gift. Item clicks open
 * popup menus or activities, and their results return through onActivityResult keyed by request
 * codes 55, 66, 77 and 88. Result and reserve callbacks patch the row at giftPosition, so a click
 * must set it first. Event updates toggle the add button and the give-money bar, and the bar
 * shifts the margins of the list and the button.
 */
package unnamed

import unnamed.AnalyticsController.ScreenTitleProvider
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import biz.cylevik.gifteka.models.Gift
import biz.cylevik.gifteka.models.GiftType
import biz.cylevik.gifteka.models.ReserveState
import biz.cylevik.gifteka.models.event.DraftEvent
import biz.cylevik.gifteka.models.event.DraftEventStatus
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.event.EventRelation
import biz.cylevik.gifteka.models.event.EventStatus
import biz.cylevik.gifteka.models.event.EventType
import biz.cylevik.gifteka.models.users.asUser
import biz.cylevik.gifteka.ui.events.show.AccessLevel
import biz.cylevik.gifteka.ui.events.show.gifts.gift.GiftActivity
import biz.cylevik.gifteka.ui.events.show.gifts.money.GiveMoneyActivity
import biz.cylevik.gifteka.ui.events.show.gifts.wishes.UserWishesActivity
import biz.cylevik.gifteka.ui.events.show.gifts.wishes.add.AddGiftActivity

import com.gifteka.R

/**
 * There are two overloads each of onGiftClick and onMenuClick. The position-only ones open
 * GiftActivity, and the ones that take a View show popup menus anchored on that view.
 */
class EventGiftsFragment : BaseEventFragment(),
        LoadMoreAdapter.LoadMoreListener,
        ScreenTitleProvider,
        GiftListPresenter.GiftListView,
        DraftGiftAdapter.DraftGiftListener,
        EventGiftDelegate.GiftClickCallback,
        MoneyGiftDelegate.MoneyGiftCallback {

    private lateinit var rvGifts: RecyclerView
    private lateinit var srlGifts: SwipeRefreshLayout
    private lateinit var vgGiveMoney: ViewGroup
    private lateinit var fabAdd: FloatingActionButton
    private lateinit var presenter: GiftListPresenter
    private lateinit var adapter: LoadMoreAdapter<Any>
    private lateinit var eventGiftsDelegate: EventGiftDelegate
    private lateinit var eventGiftsMoneyDelegate: MoneyGiftDelegate
    /**
     * Adapter index of the last clicked row. showReserveState, showEmptyState and request codes 55
     * and 77 read it to find which row to update.
     */
    private var giftPosition: Int = 0
    /**
     * -1 means no recipient was passed. Drafts show the add button only when it is set, and it is
     * forwarded unchanged to UserWishesActivity.
     */
    private var recipientId: Int = -1

    /**
     * Allows only one confirmation dialog at a time. The dialog's dismiss listener clears it
     * again.
     */
    private var dialogShown = false
    /**
     * Set when a money gift arrives through an activity result, so the give-money bar hides before
     * the event's user relation reflects it. Cleared when a money gift row is removed.
     */
    private var moneyGiftPending = false

    /**
     * Read once from the arguments and false when absent. It decides whether onViewCreated builds
     * a DraftGiftPresenter or a GiftsPresenter.
     */
    private val isDraft: Boolean by lazy {
        arguments?.getBoolean("EXTRA_IS_DRAFT", false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_event_gifts, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter and delegates are built per fragment instance, not per view, so existing
        // rows survive view recreation.
        adapter = LoadMoreAdapter(this)
        eventGiftsDelegate = EventGiftDelegate(requireContext(), this, activityEvent)
        eventGiftsMoneyDelegate = MoneyGiftDelegate(requireContext(), this, activityEvent)
        adapter.delegatesManager
                .addDelegate(eventGiftsDelegate)
                .addDelegate(DraftGiftAdapter(requireContext(), this))
                .addDelegate(eventGiftsMoneyDelegate)
                .addDelegate(TitleDelegate(requireContext()))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        bindClickListeners()
        rvGifts.layoutManager = LinearLayoutManager(context)
        rvGifts.adapter = adapter
        // Gifts are fetched only when the adapter holds no rows. The presenter is created only
        // inside this branch.
        if (adapter.items.isEmpty()) {
            presenter = if (isDraft) DraftGiftPresenter(this) else GiftsPresenter(this)
            // The null count requests the first page. onLoadMore later passes the current item
            // count, and a refresh passes 0.
            presenter.loadGifts(activityEventViewModel.getId(), null, null)
        }
        recipientId = arguments?.getInt("EXTRA_IN_RECIPIENT_ID", -1) ?: -1
        // Applies the current event to the add button and money bar now that the views are bound.
        updateEventViewModel(activityEventViewModel)
    }

    override fun onDestroyView() {
        // Clears presenter subscriptions together with the view, because the presenter's callbacks
        // touch views bound in bindViews.
        presenter.clearSubscriptions()
        super.onDestroyView()
    }

    override fun updateEventViewModel(eventViewModel: EventViewModel) {
        super.updateEventViewModel(eventViewModel)
        // A loaded event takes precedence over a draft event. If both are null, nothing is
        // updated.
        when {
            eventViewModel.event != null -> updateForEvent(eventViewModel.event!!)
            eventViewModel.draftEvent != null -> updateForDraft(eventViewModel.draftEvent!!)
        }
    }

    private fun updateForEvent(event: Event) {
        val status = event.status
        // Add-button visibility changes only for GIFT events. Other types keep the visibility they
        // had. Example: FULL access with status ACTIVE and isCompleted true hides the button.
        if (event.type == EventType.GIFT) {
            val fabVisible = (event.resolveAccessLevel() == AccessLevel.FULL
                    && !(status == EventStatus.ACTIVE && event.isCompleted)
                    && status != EventStatus.CANCELED
                    && status != EventStatus.ARCHIVED)
            fabAdd.visibility = if (fabVisible) View.VISIBLE else View.GONE
        }
        // The delegates bind rows against this event, so every row is rebound after it changes.
        eventGiftsDelegate.event = event
        eventGiftsMoneyDelegate.event = event
        adapter.notifyDataSetChanged()
        updateGiveMoneyVisibility()
    }

    private fun updateForDraft(event: DraftEvent) {
        val status = event.state
        // For drafts the button needs a recipient, the GIFT type and a state other than CANCELED.
        fabAdd.visibility = if (recipientId != -1 && event.type == EventType.GIFT && status != DraftEventStatus.CANCELED) {
            View.VISIBLE
        } else {
            View.GONE
        }
        adapter.notifyDataSetChanged()
        updateGiveMoneyVisibility()
    }

    private fun updateGiveMoneyVisibility() {
        // Copies the inherited event into a local so the null check smart-casts in the conditions
        // below.
        val event = event
        // A null userRelation passes the isSentMoney check. Example: an ACTIVE, not completed,
        // non-congratulation event with no money sent and nothing pending shows the bar.
        val showButton = event != null
                && event.type != EventType.CONGRATULATION
                && event.userRelation?.isSentMoney != true
                && !moneyGiftPending
                && event.status == EventStatus.ACTIVE
                && !event.isCompleted
        layoutForMoneyButton(showButton)
    }

    private fun layoutForMoneyButton(show: Boolean) {
        val giftIndent: Int
        val fabMarginBottom: Int
        // While the bar is visible, the list gets a 48dp bottom margin and the button is lifted to
        // 70dp. When hidden, these drop to 0 and 16dp. The button's end margin stays 16dp in both
        // cases.
        if (show) {
            vgGiveMoney.visibility = View.VISIBLE
            giftIndent = 48f.dpToPx()
            fabMarginBottom = 70f.dpToPx()
        } else {
            vgGiveMoney.visibility = View.GONE
            giftIndent = 0
            fabMarginBottom = 16f.dpToPx()
        }
        val layoutParams = srlGifts.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(0, 0, 0, giftIndent)
        // The params are assigned back so the view picks up the new margins on the next layout
        // pass.
        srlGifts.layoutParams = layoutParams
        val fabLayoutParams = fabAdd.layoutParams as ViewGroup.MarginLayoutParams
        fabLayoutParams.setMargins(0, 0, 16f.dpToPx(), fabMarginBottom)
        fabAdd.layoutParams = fabLayoutParams
    }

    override fun onLoadMore(currentCount: Int) {
        // Uses eventViewModel for its id, while the first load and refresh use
        // activityEventViewModel.
        presenter.loadGifts(eventViewModel.getId(), currentCount, null)
    }

    private fun bindViews(view: View) {
        rvGifts = view.findViewById(R.id.rvGifts)
        srlGifts = view.findViewById(R.id.srlGifts)
        vgGiveMoney = view.findViewById(R.id.vgGiveMoney)
        fabAdd = view.findViewById(R.id.fabAdd)
    }

    override fun showGifts(gifts: List<GiftViewModel>) {
        // An active refresh means this response is a full reload from count 0. Old rows are
        // cleared and the spinner is stopped before the new rows are added.
        if (srlGifts.isRefreshing) {
            srlGifts.isRefreshing = false
            adapter.clear()
        }
        // The header goes into the incoming list before it is appended. Example: a page [A, M1,
        // M2] where M1 and M2 are money gifts becomes [A, header, M1, M2].
        insertMoneyHeader(gifts)
        adapter.addItems(gifts)
    }

    // Puts the money header right before the first money gift, unless the adapter already shows one
    private fun insertMoneyHeader(gifts: List<GiftViewModel>) {
        // An existing header is recognised by string equality with either header text, so later
        // pages never get a second one.
        val adapterItems = adapter.items
        if (adapterItems.any { it is String && (it == getString(R.string.event_gifts_gift_money_gifts) || it == getString(R.string.event_gifts_gift_my_money_gift)) }) {
            return
        }

        for (i in gifts.indices) {
            if (gifts[i].type == GiftType.MONEY_GIFT) {
                // Falls back to activityEvent. With neither event available no header is added,
                // but the method still stops at the first money gift.
                val event = event ?: activityEvent
                if (event != null) {
                    @Suppress("UNCHECKED_CAST")
                    (gifts as ArrayList<Any>).add(i, getString(getMoneyHeaderText(event)))
                }
                return
            }
        }
    }

    private fun getMoneyHeaderText(event: Event): Int {
        // A viewer who is neither owner nor recipient sees the "my money gift" text. Owners and
        // recipients see the "money gifts" text.
        return if (!event.isOwner && !event.isRecipient) {
            R.string.event_gifts_gift_my_money_gift
        } else {
            R.string.event_gifts_gift_money_gifts
        }
    }

    override fun showReserveState(success: Boolean, reserveState: ReserveState?) {
        // A failed reservation leaves the row unchanged and shows nothing.
        if (!success) return
        val giftViewModel = (adapter.items[giftPosition]) as GiftViewModel
        val gift = giftViewModel.gift!!
        // The reserving user shown on the gift is the signed-in user, converted with asUser.
        val user = AuthManager.getCurrentUser()!!
        gift.user = user.asUser()
        gift.reserved = reserveState
        adapter.updateItem(giftViewModel, giftPosition)
    }

    override fun showEmptyState(success: Boolean) {
        // Success marks the gift at giftPosition as not reserved. Failure only shows the
        // cancel-reserve error toast.
        if (success) {
            val giftViewModel = (adapter.items[giftPosition]) as GiftViewModel
            val gift = giftViewModel.gift!!
            gift.reserved = ReserveState.RESERVE_STATE_NO
            adapter.updateItem(giftViewModel, giftPosition)
        } else {
            activity?.showToast(R.string.event_gifts_gift_cancel_reserve_error)
        }
    }

    override fun onGiftClick(position: Int) {
        giftPosition = position
        val giftViewModel = (adapter.items[position]) as GiftViewModel
        // Opens the gift read-only: no event is passed and no result is awaited.
        startActivity(GiftActivity.createIntent(requireActivity(),
                giftViewModel))
    }

    override fun onMenuClick(position: Int) {
        giftPosition = position
        val giftViewModel = (adapter.items[position]) as GiftViewModel
        val event = event ?: activityEvent
        if (event != null) {
            // Passes the event and waits for result 55. If no event is available, nothing opens,
            // but giftPosition has still been updated.
            startActivityForResult(GiftActivity.createIntent(requireActivity(),
                    giftViewModel, event), 55)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK is ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // Result of the GiftActivity opened by onMenuClick. It may carry a new money gift, an
            // updated reserved gift, or both, and each is applied on its own.
            55 -> {
                val moneyGift = data?.getParcelableExtra<Gift>("com.gifteka.extra.OUT_MONEY_GIFT")
                moneyGift?.let {
                    onMoneyGiftResult(it)
                }
                val reservedGift = data?.getParcelableExtra<GiftViewModel>("com.gifteka.extra.OUT_RESERVED_GIFT")
                reservedGift?.let {
                    adapter.updateItem(it, giftPosition)
                }
            }

            // Result of GiveMoneyActivity, started by GiveMoneyClickListener.
            66 -> {
                val giftResult = data?.getParcelableExtra<Gift>("EXTRA_OUT_MONEY_GIFT")
                giftResult?.let {
                    onMoneyGiftResult(it)
                }
            }

            77 -> {
                // Result of the edit menu entries. The updated gift is asserted non-null and
                // replaces the row at giftPosition.
                val updatedGift = data?.getParcelableExtra<GiftViewModel>("EXTRA_OUT_GIFT")!!
                adapter.updateItem(updatedGift, giftPosition)
            }

            88 -> {
                // Result of UserWishesActivity, started by AddWishesClickListener. The new gift
                // goes to the top of the list.
                val newGift = data?.getParcelableExtra<GiftViewModel>("EXTRA_OUT_GIFT")!!
                adapter.addItem(newGift, 0)
            }
        }
    }

    private fun onMoneyGiftResult(gift: Gift) {
        // The pending flag is set before the visibility check, so the bar hides right away. The
        // header and then the gift are appended at the end of the list.
        moneyGiftPending = true
        updateUserRelationMoney(sentMoney = true)
        updateGiveMoneyVisibility()
        val event = event ?: activityEvent
        if (event != null) {
            adapter.addItem(getString(getMoneyHeaderText(event)))
        }

        adapter.addItem(GiftViewModel.of(gift))
    }

    private fun updateUserRelationMoney(sentMoney: Boolean) {
        val event = eventViewModel.event
        if (event != null) {
            // Copies the relation with the new sent-money flag and posts a changed view model to
            // eventActivityObservable. Nothing is posted when the event or its relation is null.
            val userReaction: EventRelation? = event.userRelation?.let {
                it.copy(isSentMoney = sentMoney)
            }
            if (userReaction != null) {
                eventActivityObservable.post(eventViewModel.copy(event = event.copy(userRelation = userReaction)))
            }
        }
    }

    private fun bindClickListeners() {
        srlGifts.setOnRefreshListener {
            // A pull-to-refresh asks for the list from count 0. showGifts then sees isRefreshing
            // and replaces the rows.
            presenter.loadGifts(activityEventViewModel.getId(), 0, null)
        }
        // Both listeners ignore clicks for DelayConfig.delay after each accepted click.
        vgGiveMoney.setOnClickListener(GiveMoneyClickListener(DelayConfig.delay, this))
        fabAdd.setOnClickListener(AddWishesClickListener(DelayConfig.delay, this))
    }

    /**
     * Popup for draft rows, offering only edit and remove.
     */
    override fun onMenuClick(view: View, position: Int) {
        giftPosition = position
        val popupMenu = PopupMenu(context, view)
        popupMenu.inflate(R.menu.popupmenu_draft_gift)
        val giftViewModel = adapter.items[giftPosition] as GiftViewModel
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.editGift -> {
                    trackAction(getString(R.string.analytics_action_wishlist_edit_gift))
                    // Edits go to AddGiftActivity with the view model's draft flag, and the result
                    // comes back as request 77.
                    startActivityForResult(AddGiftActivity.createEditIntent(requireContext(),
                            giftViewModel,
                            eventViewModel.isDraft()),
                            77)
                    true
                }
                R.id.removeGift -> {
                    confirmRemoveGift(giftViewModel, giftPosition)
                    true
                }
                else -> false
            }
        }
        popupMenu.show()
    }

    override fun onGiftClick(view: View, position: Int) {
        giftPosition = position
        val popupMenu = PopupMenu(context, view)
        popupMenu.inflate(R.menu.popupmenu_gift)
        val giftViewModel = adapter.items[giftPosition] as GiftViewModel
        // Drafts count as reserved here, so edit is hidden and the cancel entry is kept for them.
        val isNotReserved = if (!giftViewModel.isDraft()) {
            val gift = giftViewModel.gift!!
            gift.reserved == ReserveState.RESERVE_STATE_NO
        } else {
            false
        }

        // Remove needs FULL access to the current event, and edit also needs the gift to be
        // unreserved.
        val canRemove = if (event != null) {
            event!!.resolveAccessLevel() == AccessLevel.FULL
        } else false
        popupMenu.menu.findItem(R.id.removeGift).isVisible = canRemove
        popupMenu.menu.findItem(R.id.editGift).isVisible = canRemove && isNotReserved
        // An unreserved gift hides cancel. A gift reserved by the signed-in user hides the reserve
        // group. A gift reserved by someone else has neither hidden here.
        if (isNotReserved) {
            popupMenu.menu.findItem(R.id.cancelReserve).isVisible = false
        } else if (!giftViewModel.isDraft()) {
            val user = giftViewModel.gift?.user
            if (user != null && user.id == AuthManager.getCurrentUser()!!.id) {
                popupMenu.menu.setGroupVisible(R.id.vgReserveGroup, false)
            }
        }
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.reservePublic -> {
                    trackAction(getString(R.string.analytics_action_wishlist_reserve_public))
                    (presenter as GiftsPresenter).reserveGift(giftViewModel.id, ReserveState.RESERVE_STATE_PUBLIC)
                    true
                }
                R.id.reserveIncognito -> {
                    trackAction(getString(R.string.analytics_action_wishlist_reserve_incognito))
                    (presenter as GiftsPresenter).reserveGift(giftViewModel.id, ReserveState.RESERVE_STATE_INCOGNITO)
                    true
                }
                R.id.cancelReserve -> {
                    trackAction(getString(R.string.analytics_action_wishlist_unreserve))
                    (presenter as GiftsPresenter).cancelReserveGift(giftViewModel.id)
                    true
                }
                R.id.editGift -> {
                    trackAction(getString(R.string.analytics_action_wishlist_edit_gift))
                    startActivityForResult(AddGiftActivity.createEditIntent(requireContext(),
                            giftViewModel,
                            eventViewModel.isDraft()),
                            77)
                    true
                }
                R.id.removeGift -> {
                    confirmRemoveGift(giftViewModel, giftPosition)
                    true
                }
                else -> false
            }
        }
        popupMenu.show()
    }

    override fun onGiftRemoved(success: Boolean, giftId: Int) {
        if (!success) {
            activity?.showToast(R.string.event_gifts_gift_remove_gift_error)
            return
        }

        // The removed row is found by gift id, not by giftPosition, and the removed item tells
        // whether it was a money gift.
        val giftViewModel = adapter.items.indexOfFirst { (it as? GiftViewModel)?.id == giftId }
                .let { adapter.removeItemAt(it) as GiftViewModel? }
        if (giftViewModel?.type == GiftType.MONEY_GIFT) {
            // Removing any money gift clears the pending flag, so the bar can return on the next
            // visibility check.
            moneyGiftPending = false
            // Counts the money gift rows that remain after the removal.
            val moneyCount = adapter.items.count { it is GiftViewModel && it.type == GiftType.MONEY_GIFT }
            if (moneyCount == 0) {
                // No money gifts left: drop the header and reset the sent-money flag
                adapter.removeItemAt(adapter.items.indexOf(getString(R.string.event_gifts_gift_my_money_gift)))
                adapter.removeItemAt(adapter.items.indexOf(getString(R.string.event_gifts_gift_money_gifts)))
                updateUserRelationMoney(sentMoney = false)
            }
        }
    }

    private fun confirmRemoveGift(giftViewModel: GiftViewModel, giftPosition: Int) {
        // Drafts and unreserved gifts get the plain warning, and reserved gifts get the
        // reserved-gift warning. Confirming calls removeGift, whose outcome reaches onGiftRemoved.
        if (dialogShown) return
        dialogShown = true
        val message = if (!giftViewModel.isDraft()) {
            val gift = giftViewModel.gift!!
            if (gift.reserved != ReserveState.RESERVE_STATE_NO) {
                getString(R.string.gift_add_remove_reserved_gift_alert)
            } else {
                getString(R.string.gift_add_remove_gift_alert)
            }
        } else {
            getString(R.string.gift_add_remove_gift_alert)
        }
        AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setOnDismissListener(DialogInterface.OnDismissListener { dialogShown = false })
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    presenter.removeGift(giftViewModel.id)
                    trackAction(getString(R.string.analytics_action_wishlist_remove_gift))
                }
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(true)
                .show()

    }

    override fun onRemoveClick(view: View, position: Int) {
        // Money gift rows use a separate single-entry menu for removal.
        val giftViewModel = adapter.items[position] as GiftViewModel
        showRemoveMoneyMenu(view, giftViewModel, position)
    }

    private fun confirmRemoveMoney(giftId: Int, position: Int) {
        if (dialogShown) return
        dialogShown = true
        // Confirming asks GiftsPresenter to remove the money gift by id.
        AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.gift_add_remove_gift_alert))
                .setOnDismissListener(DialogInterface.OnDismissListener { dialogShown = false })
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    (presenter as GiftsPresenter).removeMoneyGift(giftId)
                    trackAction(getString(R.string.analytics_action_wishlist_remove_money))
                }
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(true)
                .show()
    }

    private fun showRemoveMoneyMenu(view: View, giftViewModel: GiftViewModel, position: Int) {
        val popupMenu = PopupMenu(activity, view)
        popupMenu.inflate(R.menu.popupmenu_gift_remove_money)
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.removeGift -> {
                    confirmRemoveMoney(giftViewModel.id, position)
                    true
                }
                else -> false
            }
        }
        popupMenu.show()
    }

    /**
     * Accepts one click per delay window. It starts GiveMoneyActivity for result 66 and asserts
     * that activityEvent and the event's currency are non-null.
     */
    private class GiveMoneyClickListener(
            private val delay: Long,
            private val fragment: EventGiftsFragment
    ) : View.OnClickListener {
        private var clickEnabled = true

        override fun onClick(v: View) {
            if (clickEnabled) {
                clickEnabled = false
                val event = fragment.event
                if (event != null) {
                    fragment.trackAction(fragment.getString(R.string.analytics_action_wishlist_charge_money))
                    fragment.startActivityForResult(GiveMoneyActivity.createIntent(fragment.requireActivity(),
                            fragment.activityEvent!!.id,
                            event.currency!!,
                            event.isDirectChipIn,
                            event.venmoAccount,
                            event.payPalAccount), 66)
                }

                // The click is re-enabled through the view's message queue, even when no event was
                // available.
                v.postDelayed({ clickEnabled = true }, delay)
            }
        }
    }

    /**
     * Starts UserWishesActivity for result 88, passing recipientId, which is -1 when none was
     * given.
     */
    private class AddWishesClickListener(
            private val delay: Long,
            private val fragment: EventGiftsFragment
    ) : View.OnClickListener {
        private var clickEnabled = true

        override fun onClick(v: View) {
            if (clickEnabled) {
                clickEnabled = false
                fragment.trackAction(fragment.getString(R.string.analytics_action_wishlist_add_gifts))
                fragment.startActivityForResult(UserWishesActivity.createIntent(fragment.requireContext(),
                        fragment.activityEventViewModel,
                        fragment.recipientId), 88)
                v.postDelayed({ clickEnabled = true }, delay)
            }
        }
    }


    /**
     * Name reported to analytics for this screen.
     */
    override val screenName: String
        get() = getString(R.string.analytics_screen_event_gifts)

    override val titleId: Int
        get() = R.string.event_show_gifts_title

    companion object {

        /**
         * A null recipientId is not stored, so onViewCreated falls back to -1. The draft flag is
         * always stored.
         */
        fun newInstance(recipientId: Int?, isDraft: Boolean = false): EventGiftsFragment {
            return EventGiftsFragment().apply {
                val args = Bundle()
                recipientId?.let {
                    args.putInt("EXTRA_IN_RECIPIENT_ID", it)
                }
                args.putBoolean("EXTRA_IS_DRAFT", isDraft)
                arguments = args
            }
        }
    }
}
