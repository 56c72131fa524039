/*
 * Shows the user's hobbies as centered chips in a RecyclerView, lets the user add one through
 * AddHobbiesActivity, and lets the user remove one after a confirm dialog. The adapter is built
 * once in onCreate, with an invisible placeholder and an add-hobby button at its head, so it
 * outlives view recreation. HobbiesPresenter fetches pages and deletions and calls back into
 * showHobbies, onHobbyRemoved and showErrorMessage on the main thread. Each change to the list
 * ends in updateEmptyState, which adds or drops an empty-list footer by comparing the item count
 * with the count of the fixed head items.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import biz.cylevik.gifteka.ui.wishes.preferences.hobby.add.AddHobbiesActivity
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.gifteka.R

class HobbiesFragment : BaseFragment(), PreferencesAdapter.PreferenceClickListener,
    HobbiesPresenter.HobbiesView, LoadMoreAdapter.LoadMoreListener,
    AnalyticsController.ScreenTitleProvider, LoadStateHost {

    companion object {
        fun create(): HobbiesFragment {
            return HobbiesFragment()
        }
    }

    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
    override lateinit var tvErrorMessage: TextView
    private lateinit var rvHobbies: RecyclerView
    private lateinit var srlHobbies: SwipeRefreshLayout
    private lateinit var progressBar: ProgressBar

    private lateinit var adapter: LoadMoreAdapter<Any>
    private lateinit var presenter: HobbiesPresenter
    /**
     * Set by onRetry so that the next showHobbies rebuilds the list the way a pull-to-refresh
     * does; cleared once that rebuild is done.
     */
    private var forceRefresh = false
    private lateinit var manager: ChipsLayoutManager

    /**
     * Item count right after the two head items are added in onCreate; updateEmptyState treats
     * this count as having no hobbies.
     */
    private var baseItemCount = 0
    private val isAddHobbyPredicate: (Any) -> Boolean = { it is AddHobbyDelegate.AddHobbyItem }

    override val mainView: View get() = srlHobbies

    override val screenName: String get() =
        getString(R.string.analytics_screen_favorites_hobby)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = HobbiesPresenter(this)
        adapter = LoadMoreAdapter<Any>(this).apply {
            delegatesManager
                .addDelegate(FakeDelegateAdapter(requireContext()))
                .addDelegate(AddHobbyDelegate(requireContext()) {
                    // Request code 111 is matched again in onActivityResult to pick up the chosen
                    // hobby.
                    startActivityForResult(AddHobbiesActivity.createIntent(requireContext()), 111)
                })
                .addDelegate(PreferencesAdapter(requireContext(), this@HobbiesFragment))
                .addDelegate(FooterAdapter(requireContext()))
            addItem("empty in FakeDelegate")
            addItem(AddHobbyDelegate.AddHobbyItem())
        }

        baseItemCount = adapter.itemCount
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_hobbies, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvHobbies = view.findViewById(R.id.rvHobbies)
        srlHobbies = view.findViewById(R.id.srlHobbies)
        progressBar = view.findViewById(R.id.progress_bar)

        showDefaultState()

        bindLoadAndError(requireActivity())

        manager = ChipsLayoutManager.newBuilder(activity)
            .setRowStrategy(ChipsLayoutManager.STRATEGY_CENTER)
            .build()
        rvHobbies.layoutManager = manager
        rvHobbies.adapter = adapter

        setupRefresh()

        // The adapter lives as long as the fragment, so a recreated view that still holds hobbies
        // shows them as they are and makes no request.
        if (isListEmpty()) {
            switchToLoad(false)
            presenter.loadHobbies()
        }
    }

    override fun useNativeTitles(): Boolean {
        return LocaleUtils.isRussianLocale(resources)
    }

    /**
     * position is an adapter index that counts the head items; the whole adapter is refreshed only
     * when needNotify is true.
     */
    private fun insertHobby(hobby: WishItemViewModel, position: Int, needNotify: Boolean) {
        adapter.addItem(hobby, position)

        if (needNotify) {
            adapter.notifyDataSetChanged()
        }

        updateEmptyState()
    }

    private fun setHobbies(hobbies: List<WishItemViewModel>) {
        adapter.addItems(hobbies)
        updateEmptyState()
    }

    private fun removeItemAt(position: Int) {
        adapter.removeItemAt(position)
        updateEmptyState()
    }

    /**
     * Taking baseItemCount as 2: a list of [placeholder, add button] gets the footer at index 2.
     * Once a hobby is added the count is 4, which is above 3, so the footer is found and removed.
     * At exactly baseItemCount + 1 nothing changes, which covers both a lone footer and a single
     * hobby with no footer.
     */
    private fun updateEmptyState() {
        //todo need remove magic position (base item count for empty case)
        // which related with add hobby button
        if (adapter.itemCount == baseItemCount) {
            adapter.addItem(FooterAdapter.FooterItem(getString(R.string.wishes_hobby_empty)), baseItemCount)
        } else if (adapter.itemCount > baseItemCount + 1) {
            val footerIndex = adapter.items.indexOfFirst { it is FooterAdapter.FooterItem }
            if (footerIndex >= 0) {
                adapter.removeItemAt(footerIndex)
            }
        }
    }

    override fun onLoadMore(page: Int) {
        presenter.loadHobbies(page)
    }

    private fun setupRefresh() {
        srlHobbies.setOnRefreshListener {
            presenter.loadHobbies()
        }
    }

    override fun showHobbies(hobbiesList: List<WishItemViewModel>) {
        switchToMain(true)
        hideProgressBar()
        // After onRetry, or while srlHobbies is refreshing, the list is rebuilt from scratch.
        // Otherwise the page is appended to what is shown.
        if (srlHobbies.isRefreshing || forceRefresh) {
            srlHobbies.setRefreshing(false)
            // Keeps the add-hobby title across clear, which requires the add-hobby item to be
            // in the list.
            val newAddHobby = AddHobbyDelegate.AddHobbyItem().apply {
                title = findAddHobbyItem().title
            }
            // Rebuilding the same two head items as onCreate keeps baseItemCount valid for
            // updateEmptyState.
            adapter.clear()

            // the first item is an invisible placeholder, followed by the add-hobby button
            adapter.addItem("empty! for fake motionEvent stop")
            adapter.addItem(newAddHobby)

            forceRefresh = false
        }
        setHobbies(hobbiesList)
    }

    /**
     * Called in showHobbies before the list is cleared, so it reads the button that is about to be
     * replaced.
     */
    private fun findAddHobbyItem(): AddHobbyDelegate.AddHobbyItem =
        adapter.items.firstOrNull(isAddHobbyPredicate) as AddHobbyDelegate.AddHobbyItem

    /**
     * Returns -1 when no add-hobby item is present.
     */
    private fun indexOfAddHobbyItem(): Int =
        adapter.items.indexOfFirst(isAddHobbyPredicate)

    /**
     * position is read again only when the user confirms, and the item at that position is cast to
     * WishItemViewModel for the id sent to the presenter.
     */
    override fun onItemClick(position: Int) {
        requireActivity().alert {
            setMessage(R.string.wishes_hobbies_removed_dialog_message)
            negativeButton(R.string.wishes_hobbies_removed_dialog_negative_btn)
            positiveButton(R.string.wishes_hobbies_removed_dialog_positive_btn) {
                showProgressBar()
                val item = adapter.items[position] as WishItemViewModel
                presenter.removeHobby(item.id)
            }
        }.show()
    }

    // Builds a synthetic ACTION_MOVE event at the given y position
    private fun createTouchEvent(mY: Float): MotionEvent {
        return MotionEvent.obtain(
            SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis() + 100,
            MotionEvent.ACTION_MOVE,
            0f,
            mY,
            0
        )
    }

    /**
     * The hobby is looked up by id rather than by the clicked position, so the right item is
     * removed even if the list changed while the request ran. A synthetic move event then goes to
     * the RecyclerView: with y -200 and 50 ms later when the first visible item is the placeholder
     * at 0, otherwise at once with y 0. On failure the list stays as it was and only a toast is
     * shown.
     */
    override fun onHobbyRemoved(hobbyId: Int, success: Boolean) {
        hideProgressBar()
        if (success) {
            val foundIndex = adapter.items.indexOfFirst { it is WishItemViewModel && it.id == hobbyId }
            if (foundIndex >= 0) {
                removeItemAt(foundIndex)
            }

            if (manager.findFirstVisibleItemPosition() == 0) {
                rvHobbies.postDelayed({
                    rvHobbies.onTouchEvent(createTouchEvent(-200f))
                }, 50)

            } else rvHobbies.onTouchEvent(createTouchEvent(0f))

        } else {
            activity?.showToast(R.string.wishes_remove_error)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == 111) {
            val hobby = AddHobbiesActivity.getResultHobby(data)
            hobby?.let {
                // Uses the same locale rule as useNativeTitles.
                val title = if (LocaleUtils.isRussianLocale(resources)) {
                    it.title
                } else {
                    it.titleEn
                }
                // Inserting right after the add-hobby button puts the new hobby first among the
                // hobbies; if there is no button, indexOfFirst gives -1 and the hobby lands at 0.
                insertHobby(
                    WishItemViewModel(it.id, title),
                    indexOfAddHobbyItem() + 1, true
                )
            }
        }
    }

    private fun isListEmpty(): Boolean =
        adapter.items.none { it is WishItemViewModel }

    private fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    /**
     * The result of loadHobbies arrives later through the main thread, so setting forceRefresh
     * after the call still takes effect before showHobbies runs.
     */
    override fun onRetry() {
        switchToLoad(false)
        presenter.loadHobbies()
        forceRefresh = true
    }

    /**
     * Clears both loading indicators, whichever one was showing, before switching to the error
     * state.
     */
    override fun showErrorMessage(message: String?) {
        hideProgressBar()
        srlHobbies.setRefreshing(false)

        tvErrorMessage.text = message
        switchToError()
    }

    /**
     * Presenter callbacks touch views bound in onViewCreated, so the subscriptions end with the
     * view; the adapter and its items stay for the next view.
     */
    override fun onDestroyView() {
        presenter.clearSubscriptions()
        super.onDestroyView()
    }
}
