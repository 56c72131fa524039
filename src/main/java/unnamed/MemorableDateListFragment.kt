/*
 * Shows a paged list of memorable dates, either the signed-in user's or another user's, with a
 * footer row after them. In onCreate it registers the date and footer delegates and picks the
 * own-list or other-user presenter. Once the views exist it loads the first page. The presenter
 * answers through showDates, showDeleted or the error methods. Swipe-to-refresh, retry, load-more
 * and activity results all go back through presenter.loadDates. Only the own list shows the add
 * button and the remove menu entry, and only it opens dates for editing.
 */
package unnamed

import unnamed.AnalyticsController.ScreenTitleProvider
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import biz.cylevik.gifteka.models.MemorableDate
import biz.cylevik.gifteka.ui.memorabledate.create.CreateOrEditMemorableDateActivity
import biz.cylevik.gifteka.ui.profile.other.memorabledate.ShowMemorableDateActivity
import com.gifteka.R

class MemorableDateListFragment : BaseFragment(), LoadMoreAdapter.LoadMoreListener, ScreenTitleProvider,
                                  LoadStateHost, MemorableDatesAdapter.ItemActionListener,
                                  MemorableDatePresenter.MemorableDateView {

    companion object Factory {

        private const val ARG_USER_ID = "com.gifteka.ARG_USER_ID"

        fun newInstance(): MemorableDateListFragment = newInstance(null)

        /**
         * Casting to Int? makes this call the nullable overload instead of calling itself.
         */
        fun newInstance(userId: Int): MemorableDateListFragment = newInstance(userId as Int?)

        /**
         * When the id is null the bundle stays empty, so userId falls back to the signed-in user.
         */
        fun newInstance(userId: Int?): MemorableDateListFragment = MemorableDateListFragment().apply {
            arguments = Bundle().apply { userId?.let { putInt(ARG_USER_ID, it) } }
        }
    }

    override val screenName = ""

    lateinit override var viewCrossFadeAnimator: ViewStateSwitcher
    lateinit override var tvErrorMessage: TextView
    /**
     * The swipe-refresh container, which wraps the list, counts as the main content view.
     */
    override val mainView: View get() = srlItems

    private lateinit var srlItems: SwipeRefreshLayout
    private lateinit var rvItems: RecyclerView
    private lateinit var fabAdd: FloatingActionButton

    /**
     * Falls back to the signed-in user's id when the argument is missing and when arguments is
     * null. A signed-in user is required, otherwise !! throws. Because it is lazy, it is first
     * read in onCreate through isForMe.
     */
    private val userId: Int by lazy {
        arguments?.getInt(ARG_USER_ID, AuthManager.getCurrentUser()!!.id) ?: AuthManager.getCurrentUser()!!.id
    }

    /**
     * Decides the presenter, the add button, the menu contents and the click behaviour. Being
     * lazy, it stays fixed for the fragment's lifetime.
     */
    private val isForMe: Boolean by lazy {
        userId == AuthManager.getCurrentUser()!!.id
    }

    private lateinit var presenter: MemorableDatePresenter

    private val adapter = AddFooterAdapter(this)

    /**
     * These five overrides forward to LoadStateHost's implementations through qualified super
     * calls, so the load, error and main switching lives there.
     */
    override fun switchTo(state: String, animated: Boolean) {
        super<LoadStateHost>.switchTo(state, animated)
    }

    override fun switchToLoad(animated: Boolean) {
        super<LoadStateHost>.switchToLoad(animated)
    }

    override fun switchToError(animated: Boolean) {
        super<LoadStateHost>.switchToError(animated)
    }

    override fun switchToMain(animated: Boolean) {
        super<LoadStateHost>.switchToMain(animated)
    }

    override fun showDefaultState() {
        super<LoadStateHost>.showDefaultState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegates are added before any view exists, so both row types can be resolved once
        // the recycler attaches the adapter.
        adapter.delegatesManager
                .addDelegate(MemorableDatesAdapter(requireContext(), this))
                .addDelegate(BottomItemAdapter(requireContext()))
        // The own-list presenter queries without a user id, while the other-user presenter passes
        // userId to the service.
        presenter = if (isForMe) MyMemorableDatePresenter(this) else OtherMemorableDatePresenter(userId, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_memorable_date_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        srlItems = view.findViewById(R.id.srlItems)
        rvItems = view.findViewById(R.id.rvItems)
        fabAdd = view.findViewById(R.id.fabAdd)

        showDefaultState()
        bindLoadAndError(this, requireActivity())

        updateFabVisibility()
        setupListeners()
        setupRecycler()

        // The first page is requested only after the recycler has its adapter. It starts without
        // animation, so the loading state appears at once.
        switchToLoad(false)
        presenter.loadDates()
    }

    private fun updateFabVisibility() {
        if (isForMe) fabAdd.show() else fabAdd.hide()
    }

    private fun setupRecycler() {
        rvItems.layoutManager = LinearLayoutManager(context)
        rvItems.adapter = adapter
    }

    private fun setupListeners() {
        // A refresh reloads from offset 0. showDates then clears the old rows because isRefreshing
        // is still true.
        srlItems.setOnRefreshListener { presenter.loadDates() }

        fabAdd.setOnClickAction {
            this@MemorableDateListFragment.startActivityForResult(CreateOrEditMemorableDateActivity.intentForCreate(requireContext()), 11)
        }
    }

    // Request code 11 creates a date, 12 opens an own date for editing; result 100 means it was deleted.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            11 -> if (resultCode == Activity.RESULT_OK) {
                // After a create, the list is cleared and reloaded from the first page instead of
                // inserting the new date locally.
                adapter.clear()
                switchToLoad()
                presenter.loadDates()
            }
            12 -> if (resultCode == Activity.RESULT_OK) {
                adapter.clear()
                switchToLoad()
                presenter.loadDates()
            } else if (resultCode == 100) {
                val removedDate = CreateOrEditMemorableDateActivity.extractMemorableDate(data)
                adapter.removeItemAt(adapter.items.indexOf(removedDate))
            }
        }
    }

    override fun showDates(memorableDates: List<MemorableDate>) {
        // A pull-to-refresh result replaces the list, while a load-more result arrives with no
        // refresh running and is appended.
        if (srlItems.isRefreshing) {
            adapter.clear()
            srlItems.isRefreshing = false
        }
        switchToMain()
        // Read before addItems so the scroll to the top happens only when the list held nothing
        // but the footer.
        val isEmpty = adapter.hasOnlyFooter()
        adapter.addItems(memorableDates)
        if (isEmpty) {
            rvItems.smoothScrollToPosition(0)
        }
    }

    /**
     * The position reported by the adapter is used directly as the offset of the next page.
     */
    override fun onLoadMore(position: Int) {
        presenter.loadDates(position)
    }

    override fun onRetry() {
        // A retry starts over from offset 0.
        switchToLoad()
        presenter.loadDates()
    }

    override fun onItemClick(position: Int) {
        // The cast holds only for date rows, since the footer row is a BottomItem.
        val item = adapter.getItem(position) as MemorableDate
        if (isForMe) {
            // Own dates open the editor with request code 12, whose result reloads the list or
            // removes the row. Other users' dates open a display screen, and no result is
            // expected.
            startActivityForResult(CreateOrEditMemorableDateActivity.intentForEdit(requireContext(), item), 12)
        } else {
            startActivity(ShowMemorableDateActivity.createIntent(requireContext(), item))
        }
    }

    override fun onMenuClick(position: Int, anchorView: View) {
        val memorableDate = adapter.getItem(position) as MemorableDate
        val popup = PopupMenu(
                requireContext(),
                anchorView,
                Gravity.RIGHT)
        popup.inflate(R.menu.my_memorables_list_item_menu)
        // The remove entry is hidden for other users' dates, but the calendar entry stays for
        // both.
        popup.menu.findItem(R.id.action_remove)?.isVisible = isForMe
        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.action_remove -> presenter.deleteDate(memorableDate)
                R.id.action_add_to_calendar -> {
                    val ctx = requireContext()
                    // The stored date string is parsed, and only its calendar day is used for the
                    // event.
                    val dateTime = DateFormatting.parseDateTime(memorableDate.date).toLocalDate()
                    val result = ctx.addEventToCalendar(dateTime, memorableDate.title, memorableDate.description)
                    // A false result is treated as no calendar app being available and is shown as
                    // a long toast.
                    if (!result) {
                        Toast.makeText(context, R.string.memorable_date_error_not_found_calendar_app, Toast.LENGTH_LONG).show()
                    }
                }

            }
            // Returning false reports the click as not consumed, even though the action has
            // already been carried out above.
            return@setOnMenuItemClickListener false
        }
        popup.show()
    }

    override fun showDeleted(memorableDate: MemorableDate) {
        // Called after the presenter's delete succeeds. The row is found by equality in the
        // adapter items.
        adapter.removeItemAt(adapter.items.indexOf(memorableDate))
    }
}
