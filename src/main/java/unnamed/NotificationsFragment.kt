/*
 * Shows the user's notifications as a paged, pull-to-refresh list and hands loading to
 * NotificationsPresenter. onCreate builds the presenter, the click handler and one adapter
 * delegate per notification kind, and clears pushed system notifications. onViewCreated binds the
 * views, starts the first load only when the adapter is empty, and subscribes to read events. The
 * presenter then calls back showNotifications, markRead and showError. onDestroyView drops the
 * presenter's subscriptions before the views go away.
 */
package unnamed

import android.os.Bundle
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gifteka.R

class NotificationsFragment : RootFragment(), LoadMoreAdapter.LoadMoreListener,
    LoadStateHost, NotificationsPresenter.NotificationsView {

    /**
     * Backed by a lateinit field that is assigned in onViewCreated, so reading it earlier throws.
     */
    override val mainView: SwipeRefreshLayout
        get() = srlItems

    override fun getTitle() = getString(R.string.notifications_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_notifications, container, false)

    private lateinit var srlItems: SwipeRefreshLayout
    private lateinit var rvItems: RecyclerView


    /**
     * A field of the fragment rather than of its view, so loaded items outlive view recreation. It
     * reports scroll-to-end back to this fragment through onLoadMore.
     */
    private val adapter = LoadMoreAdapter<Any>(this)
    private lateinit var presenter: NotificationsPresenter
    private lateinit var navigationCallback: NotificationClickHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance. onViewCreated and every callback depend on it
        // existing, which holds because onCreate runs first.
        presenter = NotificationsPresenter(this)

        // The handler gets the adapter and the presenter as well as the navigator, and every
        // delegate below shares this one instance.
        navigationCallback = NotificationClickHandler(requireContext(), getNavigator(), adapter, presenter)

        // Each notification kind has its own delegate, all built with the same context and click
        // handler. Adding a new kind means registering its delegate here.
        adapter.delegatesManager
                .addDelegate(EventApprovedDelegate(requireContext(), navigationCallback))
                .addDelegate(UserJoinedEventDelegate(requireContext(), navigationCallback))
                .addDelegate(UserLeftEventDelegate(requireContext(), navigationCallback))
                .addDelegate(GiftAddedDelegate(requireContext(), navigationCallback))
                .addDelegate(GiftRemovedDelegate(requireContext(), navigationCallback))
                .addDelegate(GiftReservedNotificationDelegate(requireContext(), navigationCallback))
                .addDelegate(GiftUnreservedNotificationDelegate(requireContext(), navigationCallback))
                .addDelegate(MoneyGiftAddedDelegate(requireContext(), navigationCallback))
                .addDelegate(MoneyGiftCanceledDelegate(requireContext(), navigationCallback))
                .addDelegate(GreetingAddedNotificationDelegate(requireContext(), navigationCallback))
                .addDelegate(InvitedToEventDelegate(requireContext(), navigationCallback))
                .addDelegate(EventCompleteDelegate(requireContext(), navigationCallback))
                .addDelegate(NewParticipantRequestDelegate(requireContext(), navigationCallback))
                .addDelegate(NewMessageDelegate(requireContext(), navigationCallback))
                .addDelegate(AccountCreditedByYouDelegate(requireContext(), navigationCallback))
                .addDelegate(YouGiftedMoneyDelegate(requireContext(), navigationCallback))
                .addDelegate(MoneyWithdrawalDelegate(requireContext(), navigationCallback))
                .addDelegate(NewContactRequestDelegate(requireContext(), navigationCallback))
                .addDelegate(EventRejectedDelegate(requireContext(), navigationCallback))
                .addDelegate(EventCancelledDelegate(requireContext(), navigationCallback))
                .addDelegate(FailedWithdrawDelegate(requireContext(), navigationCallback))
                .addDelegate(EventCreatedForYouDelegate(requireContext(), navigationCallback))
                .addDelegate(AccountCreditedDelegate(requireContext(), navigationCallback))
                .addDelegate(MoneyBackDelegate(requireContext(), navigationCallback))
                .addDelegate(ContactAcceptedDelegate(requireContext(), navigationCallback))
                .addDelegate(UpcomingEventDelegate(requireContext(), navigationCallback))
        // Runs only when an activity is attached at this point: the pushed notifications are
        // cleared once their in-app list is open.
        with(activity){ this?.let{ NotificationManagerCompat.from(this).cancelAll() }}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        srlItems = view.findViewById(R.id.srlItems)
        rvItems = view.findViewById(R.id.rvItems)
        showDefaultState()
        bindLoadAndError(this, requireActivity())
        switchToMain(false)

        setUpRecyclerView()
        // A pull-to-refresh always restarts from the first page. showNotifications then replaces
        // the list rather than appending to it.
        srlItems.setOnRefreshAction { presenter.loadNotifications(true) }
        // After the view is recreated, the items the adapter kept are shown again without a new
        // request.
        if (adapter.isEmpty()) {
            switchToLoad(false)
            presenter.loadNotifications(true)
        }
        // Runs on every view creation. Its subscription is released together with the others in
        // onDestroyView.
        presenter.observeNotificationsRead()
    }

    private fun setUpRecyclerView() {
        rvItems.layoutManager = LinearLayoutManager(context)
        rvItems.adapter = adapter
    }

    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
    override lateinit var tvErrorMessage: TextView

    override fun showErrorMessage(message: String?) {
        tvErrorMessage.text = message
        switchToError(false)
    }

    override fun showNotifications(notifications: List<Notification>, refresh: Boolean) {
        // A refresh load, or any result that arrives while the spinner is showing, stops the
        // spinner and clears the old items before the new page is added. A load-more page is
        // appended to what is already there.
        if (srlItems.isRefreshing || refresh) {
            srlItems.isRefreshing = false
            adapter.clear()
        }
        switchToMain(false)
        adapter.addItems(notifications)
    }

    override fun markRead(notificationId: Long) {
        // Adapter items are typed Any, so the safe cast skips anything that is not a Notification.
        // An id that is not among the loaded items changes nothing.
        val itemPosition = adapter.items.indexOfFirst { (it as? Notification)?.id == notificationId }
        if (itemPosition != -1) {
            val notification = adapter.getItem(itemPosition) as Notification
            // The item is replaced with a copy whose isNew is false, so BaseNotificationAdapter
            // paints it with the default colour when it is bound again.
            adapter.updateItem(notification.copy(isNew = false), itemPosition)
        }
    }

    /**
     * The page number is ignored because the presenter tracks its position by the last
     * notification id it received.
     */
    override fun onLoadMore(page: Int) {
        presenter.loadNotifications()
    }

    /**
     * Shows the loading state and reloads from the first page.
     */
    override fun onRetry() {
        switchToLoad(false)
        presenter.loadNotifications(true)
    }

    override fun onDestroyView() {
        // Runs before super so that no network result or read event reaches views that are being
        // torn down.
        presenter.clearSubscriptions()
        super.onDestroyView()
    }

    companion object {

        fun newInstance(): NotificationsFragment {
            return NotificationsFragment()
        }
    }
}
