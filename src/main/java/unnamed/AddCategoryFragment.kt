/*
 * An abstract fragment that shows preference items as chips in a load-more list, whose adapter is
 * seeded with two fixed rows in onCreate. The presenter does the loading, adding and removing, and
 * reports back through showItems, onItemAdded and onItemRemoved. Each of these edits the adapter
 * and then calls updateAdapterState, which adds or drops a footer row depending on how many rows
 * sit past the seeds. Subclasses supply the presenter, the footer row and the hooks that run after
 * each change. The presenter and adapter outlive the view, while the snack bar subscription lives
 * only from onViewCreated to onDestroyView.
 */
package unnamed

import unnamed.LoadMoreAdapter.LoadMoreListener
import unnamed.AnalyticsController.ScreenTitleProvider
import android.os.Bundle
import android.os.SystemClock
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import rx.Subscription

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.gifteka.R

abstract class AddCategoryFragment : BaseFragment(), PreferencesAdapter.PreferenceClickListener,
        PreferencePresenter.PreferenceView, LoadMoreListener, ScreenTitleProvider, LoadStateHost, CategoriesDelegate.Callback {

    abstract fun createPresenter(): PreferencePresenter
    abstract fun onItemsLoaded()
    abstract fun onItemSelected()
    abstract fun onItemRemoved()
    abstract fun onPreferenceCleared()
    abstract fun createDelegateItem() : FooterAdapter.FooterItem?
    private lateinit var rvCategories: RecyclerView
    private lateinit var fabAdd: FloatingActionButton
    private lateinit var srlCategories: SwipeRefreshLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var vgEmptyState: ViewGroup
    private lateinit var adapter: LoadMoreAdapter<Any>
    private lateinit var preferenceDelegate: PreferencesAdapter
    /**
     * Holds the latest text passed to onTextChanged; while it is empty the fab stays hidden and a
     * debounced click submits nothing.
     */
    private var preference = ""
    /**
     * Set by onRetry so that the next showItems rebuilds the list the same way a pull-to-refresh
     * does.
     */
    private var refreshPending = false
    private lateinit var manager: ChipsLayoutManager
    private var subscription: Subscription? = null
    /**
     * Number of rows after the two seeds are added in onCreate, so 2; updateAdapterState and
     * showItems measure against it.
     */
    private var initialItemCount: Int = 0
    protected lateinit var presenter: PreferencePresenter

    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
    override lateinit var tvErrorMessage: TextView

    /**
     * Layout
     */
    protected lateinit var vgDefaultItems: ViewGroup
    protected lateinit var btnAddCategories: Button
    protected lateinit var etAddCategory: EditText
    protected lateinit var ivClearAddCategory: ImageView

    companion object {
        private val TAG: String? = AddCategoryFragment::class.java.simpleName

        /**
         * Both accepted type strings build a LikesDislikesFragment with that string; any other
         * value throws IllegalArgumentException.
         */
        fun fragmentFor(type: String): LikesDislikesFragment {
            return when (type) {
                "FRAG_TYPE_LIKE" -> LikesDislikesFragment.newInstance(type)
                "FRAG_TYPE_DISLIKE" -> LikesDislikesFragment.newInstance(type)
                else -> throw IllegalArgumentException("Wrong preference type")
            }
        }

    }

    /**
     * Matches the seeded CategoriesDelegate.Item row; findDelegateItem and indexOfDelegateItem
     * both search with it.
     */
    private val itemPredicate: (Any) -> Boolean = { it is CategoriesDelegate.Item }

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created before any view exists, so it is ready for onViewCreated and
        // survives view recreation.
        presenter = createPresenter()
        adapter = LoadMoreAdapter(this)

        preferenceDelegate = PreferencesAdapter(requireContext(), this)

        adapter.delegatesManager
                .addDelegate(FakeDelegateAdapter(requireContext()))
                .addDelegate(CategoriesDelegate(requireContext(), this))
                .addDelegate(preferenceDelegate)
                .addDelegate(FooterAdapter(requireContext()))

        // The two seeds are a String row and a CategoriesDelegate.Item; with these the count is 2,
        // which becomes initialItemCount.
        adapter.addItem("empty in FakeDelegate")
        adapter.addItem(CategoriesDelegate.Item())
        initialItemCount = adapter.itemCount
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wishes_preferences, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvCategories = view.findViewById<View>(R.id.rvCategories) as RecyclerView
        fabAdd = view.findViewById<View>(R.id.fabAdd) as FloatingActionButton
        srlCategories = view.findViewById<View>(R.id.srlCategories) as SwipeRefreshLayout
        progressBar = view.findViewById<View>(R.id.progress_bar) as ProgressBar
        vgEmptyState = view.findViewById<View>(R.id.vgEmptyState) as ViewGroup
        vgDefaultItems = view.findViewById<View>(R.id.vgDefaultItems) as ViewGroup
        btnAddCategories = view.findViewById<View>(R.id.btnAddCategories) as Button
        etAddCategory = view.findViewById<View>(R.id.etAddCategory) as EditText
        ivClearAddCategory = view.findViewById<View>(R.id.ivClearAddCategory) as ImageView

        showDefaultState()
        bindLoadAndError(this, requireActivity())

        // Registers the empty-state view under "empty"; switchTo hides the fab when that state is
        // shown.
        viewCrossFadeAnimator.addState("empty", vgEmptyState)

        manager = ChipsLayoutManager.newBuilder(activity)
                .setRowStrategy(ChipsLayoutManager.STRATEGY_CENTER)
                .build()

        rvCategories.layoutManager = manager
        rvCategories.adapter = adapter
        // This is true while the adapter holds no WishItemViewModel, so a first load starts only
        // when no items are already kept in the adapter.
        if (hasWishItems()) {
            switchToLoad(false)
            presenter.loadItems()
        }

        setupListeners()
        SnackBarController.raiseFabForSnackBar(fabAdd)
        val relay = SnackBarController.visibilityRelay
        // The subscription is kept so that onDestroyView can unsubscribe; each visibility event
        // moves the fab with the snack bar.
        subscription = relay
                .observe(SnackBarController.VisibilityEvent::class.java)
                .subscribe { event -> SnackBarController.updateFabPosition(fabAdd, event.visible) }
    }

    private fun addItem(item: WishItemViewModel) {
        adapter.addItem(item)
        updateAdapterState()
    }

    private fun setItems(list: List<WishItemViewModel>) {
        adapter.addItems(list)
        updateAdapterState()
    }

    private fun removeItemAt(i: Int) {
        adapter.removeItemAt(i)
        updateAdapterState()
    }

    /**
     * Example with initialItemCount 2: at a count of 2 the footer from createDelegateItem (taken
     * from its second call) is inserted at index 2, giving 3; at 4 or more the first FooterItem is
     * removed; at exactly 3 nothing changes.
     */
    private fun updateAdapterState() {
        if (adapter.itemCount == initialItemCount) {
            if (createDelegateItem() != null) adapter.addItem(createDelegateItem()!!, initialItemCount)
        } else if (adapter.itemCount > initialItemCount + 1) {
            val index = adapter.items.indexOfFirst { it is FooterAdapter.FooterItem }
            if (index >= 0) adapter.removeItemAt(index)
        }
    }

    override fun onDestroyView() {
        subscription?.unsubscribe()
        subscription = null
        presenter.clearSubscriptions()
        super.onDestroyView()
    }

    override fun switchTo(state: String, animate: Boolean) {
        super.switchTo(state, animate)
        if (state == "empty") fabAdd.hide()
    }

    // endregion

    // region Load more

    override fun onLoadMore(currentPage: Int) {
        presenter.loadItems(currentPage)
    }

    // endregion

    // region Create new items

    /**
     * Clicks listeners
     */

    private fun setupListeners() {
        fabAdd.setOnClickListener(DebouncedClickListener(DelayConfig.delay, this))
        // A pull-to-refresh reloads without a page; showItems sees isRefreshing and rebuilds the
        // seeds before adding the results.
        srlCategories.setOnRefreshListener({ presenter.loadItems() })
    }

    override fun onTextChanged(preference: String) {
        this.preference = preference
        if (preference.isEmpty()) {
            fabAdd.hide()
        } else {
            fabAdd.show()
        }
    }

    /**
     * Accepts one click, then ignores further clicks until delay ms have passed; the re-enable is
     * posted even when the preference is empty.
     */
    class DebouncedClickListener constructor(private val delay: Long, private val fragment: AddCategoryFragment) : View.OnClickListener {

        private var ready = true

        override fun onClick(view: View) {
            if (ready) {
                ready = false
                if (fragment.preference.isNotEmpty()) {
                    fragment.fabAdd.hide()
                    fragment.onSubmit(fragment.preference)
                }
                view.postDelayed({ ready = true }, delay)
            }
        }
    }

    /**
     * Progress stays visible until onItemAdded or showErrorMessage hides it; the seeded category
     * row is replaced in place by a fresh Item, so its title is dropped.
     */
    override fun onSubmit(preference: String) {
        showProgress()
        clearAddCategoryText()
        presenter.addItem(preference)
        val indexOfDelegateItem = indexOfDelegateItem()
        if (indexOfDelegateItem >= 0) adapter.updateItem(CategoriesDelegate.Item(), indexOfDelegateItem)
        onPreferenceCleared()
    }

    protected fun clearAddCategoryText() {
        etAddCategory.text = null
    }

    override fun onItemAdded(preference: WishItemViewModel) {
        hideProgress()
        addItem(preference)
    }

    // endregion

    // region Lifecycle loaded

    override fun showItems(preferenceList: List<WishItemViewModel>) {
        hideProgress()
        // Rebuilds after a swipe refresh or a retry; a paged load only appends.
        if (srlCategories.isRefreshing || refreshPending) {
            srlCategories.isRefreshing = false

            // The title is copied before clear drops the old delegate item; the two seeds are
            // then re-added so initialItemCount still matches.
            val delegateItem = CategoriesDelegate.Item()
            delegateItem.title = findDelegateItem().title

            adapter.clear()

            adapter.addItem("empty! for fake motionEvent stop")
            adapter.addItem(delegateItem)
            refreshPending = false
        }
        // An empty list leaves the count at 2, so setItems adds the footer row.
        setItems(preferenceList)
        onItemsLoaded()
    }

    private fun findDelegateItem() = adapter.items.find(itemPredicate) as CategoriesDelegate.Item

    private fun indexOfDelegateItem() = adapter.items.indexOfFirst(itemPredicate)

    protected fun hasWishItems(): Boolean {
        return !adapter.items.any { it is WishItemViewModel }
    }
    // endregion

    // region Completing empty suggestion flow

    override fun onDefaultsAdded() {
        // Fetch items right away
        switchToLoad(false)
        presenter.loadItems()
    }

    // endregion

    // region Removing items

    override fun onItemClick(position: Int) {
        showProgress()
        // The position is an adapter index and the cast expects a WishItemViewModel row there; the
        // row is removed only later, in onItemRemoved.
        val item = adapter.items[position] as WishItemViewModel
        presenter.removeItem(item.id)
        onItemSelected()
    }

    /**
     * Builds an ACTION_MOVE at x 0 with an event time 100 ms after its down time and no meta
     * state.
     */
    private fun createTouchEvent(yPosition: Float): MotionEvent {
        return MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + 100,
                MotionEvent.ACTION_MOVE,
                0f,
                yPosition,
                0)
    }

    override fun onItemRemoved(id: Int, success: Boolean) {
        hideProgress()

        if (success) {
            // The row is found by id, not by position; an unknown id gives -1 and nothing is
            // removed.
            val index = adapter.items.indexOfFirst {
                it is WishItemViewModel && it.id == id
            }
            if (index >= 0) removeItemAt(index)

            // A synthetic move event is sent to the list at y 0 right away when the first visible
            // position is non-zero; otherwise one at y -200 is posted after 50 ms.
            if (manager.findFirstVisibleItemPosition() != 0) {
                rvCategories.onTouchEvent(createTouchEvent(0f))
            } else {
                rvCategories.postDelayed({ rvCategories.onTouchEvent(createTouchEvent(-200f)) }, 50)
            }
        } else {
            // On failure the row stays in place; the subclass hook below still runs in both cases.
            activity?.showToast(R.string.wishes_remove_error)
        }
        onItemRemoved()
    }

    // endregion

    // region Helper methods

    private fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    // endregion

    // region Handling errors

    override fun onRetry() {
        // refreshPending makes the next showItems clear the list and re-add the seeds, as a swipe
        // refresh would.
        switchToLoad(false)
        presenter.loadItems()
        refreshPending = true
    }

    /**
     * Resets all three busy indicators (fab, progress bar and swipe spinner) before switching to
     * the error state with the message text.
     */
    override fun showErrorMessage(msg: String?) {
        fabAdd.hide()
        hideProgress()
        srlCategories.isRefreshing = false
        tvErrorMessage.text = msg
        switchToError()
    }

    /**
     * The swipe layout is the view that holds the list content.
     */
    override val mainView: View get() = srlCategories

    // endregion
}
