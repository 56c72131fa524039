/*
 * Shows the user's gift wishes in a paged, pull-to-refresh list fed by WishesPresenter. When a
 * load leaves the list empty, it swaps in an empty-state panel of default gifts, parsed from an
 * asset file, which the user can tick and submit. The presenter calls back into showWishes,
 * showErrorMessage and onAllGiftsAdded, and view-state changes pass through switchTo to
 * LoadStateHost. The three click listeners and onActivityResult share request codes: 77 edits an
 * existing wish, 99 adds one from the FAB and 100 adds one from the empty state. Views are bound
 * in onViewCreated, and subscriptions are released in onDestroyView.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import biz.cylevik.gifteka.models.defaults.DefaultGift
import biz.cylevik.gifteka.models.defaults.DefaultGiftsModel
import biz.cylevik.gifteka.models.preferences.GiftWish
import biz.cylevik.gifteka.ui.wishes.gifts.edit.GiftWishActivity
import com.gifteka.R
import com.google.gson.Gson
import rx.Subscription
import rx.functions.Action1

class GiftsFragment : BaseFragment(), LoadMoreAdapter.LoadMoreListener, AnalyticsController.ScreenTitleProvider, LoadStateHost,
        KeyboardVisibilityDetector.Listener, ProfileGiftWishAdapter.OnItemClickListener, WishesPresenter.WishesView, DefaultGiftItem.Listener {

    companion object {
        private val TAG = GiftsFragment::class.java.simpleName

        fun newInstance(): GiftsFragment = GiftsFragment()

        /**
         * Lets SaveSelectedGiftsClickListener reach the private presenter; this is valid only
         * after onCreate has set it.
         */
        fun getPresenter(fragment: GiftsFragment): WishesPresenter {
            return fragment.presenter
        }

        /**
         * Returns the fragment's live mutable selection, not a copy.
         */
        fun getSelectedGifts(fragment: GiftsFragment): List<DefaultGift> {
            return fragment.selectedGifts
        }
    }

    private lateinit var rvGifts: RecyclerView
    private lateinit var srlGifts: SwipeRefreshLayout
    private lateinit var fabAddWish: FloatingActionButton
    private lateinit var vgEmptyState: ViewGroup
    private lateinit var vgDefaultGifts: ViewGroup
    private lateinit var btnAddNewGift: Button
    private lateinit var btnAddToWishList: Button
    private lateinit var presenter: WishesPresenter
    private lateinit var adapter: LoadMoreAdapter<Any>
    /**
     * Adapter index of the wish opened for editing; it is read with !! for request 77, so
     * onItemClick must have set it first.
     */
    private var selectedPosition: Int? = null
    /**
     * True when the last load or removal left the adapter empty; it gates the empty-panel handling
     * in switchTo and onKeyboardHidden.
     */
    private var emptyState = false
    private var refreshSubscription: Subscription? = null
    private var wishSubscription: Subscription? = null
    private lateinit var keyboardAppearanceListener: KeyboardVisibilityDetector
    /**
     * Default gifts the user has ticked; onItemClicked adds and removes them, and they are cleared
     * on keyboard hide, on request 100 and after a successful submit.
     */
    private val selectedGifts: MutableList<DefaultGift> = mutableListOf()

    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher

    override lateinit var tvErrorMessage: TextView


    /**
     * The refresh layout is the main content, and its parent is used to inflate the empty-state
     * panel.
     */
    override val mainView: View
        get() = srlGifts


    /**
     * Drops the old items before reloading without an offset, so the retried result is not
     * appended to stale data.
     */
    override fun onRetry() {
        adapter.clear()
        switchToLoad(false)
        presenter.loadWishes()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_gifts, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adapter and presenter are created once per fragment instance rather than per view, so
        // items survive view recreation and onViewCreated can skip reloading.
        adapter = LoadMoreAdapter(this@GiftsFragment)
        adapter.delegatesManager.addDelegate(ProfileGiftWishAdapter(true, requireContext(), this@GiftsFragment))
        presenter = WishesPresenter(this@GiftsFragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fabAddWish = view.findViewById(R.id.fabAddWish)
        rvGifts = view.findViewById(R.id.rvGifts)
        srlGifts = view.findViewById(R.id.srlGifts)

        showDefaultState()
        bindLoadAndError(this, requireActivity())

        // The empty layout is inflated against the main view's parent so it gets matching layout
        // params, then registered as the "empty" state.
        val parent = mainView.parent as ViewGroup
        vgEmptyState = LayoutInflater.from(parent.context)
                .inflate(R.layout.empty_state_gifts, parent, false) as ViewGroup
        vgDefaultGifts = vgEmptyState.findViewById(R.id.vgDefaultGifts)
        btnAddNewGift = vgEmptyState.findViewById(R.id.btnAddNewGift)
        btnAddToWishList = vgEmptyState.findViewById(R.id.btnAddToWishList)

        viewCrossFadeAnimator.addState("empty", vgEmptyState)

        keyboardAppearanceListener = KeyboardVisibilityDetector(this, requireActivity().window)

        // Must run after the button lookups above, because the listeners are attached to those
        // lateinit fields.
        setupClickListeners()

        srlGifts.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                switchToLoad()
                presenter.loadWishes()
            }
        })

        rvGifts.layoutManager = LinearLayoutManager(context)
        rvGifts.adapter = adapter

        // Only an empty adapter triggers the first load; a recreated view reuses the items already
        // held.
        if (adapter.items.isEmpty()) {
            switchToLoad(false)
            presenter.loadWishes()
        }

        SnackBarController.raiseFabForSnackBar(fabAddWish)

        // Moves the FAB whenever a snackbar appears or hides; the subscription is kept so
        // onDestroyView can end it.
        wishSubscription = SnackBarController.visibilityRelay
                .observe(SnackBarController.VisibilityEvent::class.java)
                .subscribe(object : Action1<SnackBarController.VisibilityEvent> {
                    override fun call(visibilityEvent: SnackBarController.VisibilityEvent) {
                        SnackBarController.updateFabPosition(fabAddWish, visibilityEvent.visible)
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // The keyboard detector listens only while the fragment is resumed.
        keyboardAppearanceListener.startListening()
    }

    override fun onPause() {
        super.onPause()
        keyboardAppearanceListener.stopListening()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops presenter and relay subscriptions with the view, so no callback touches views that
        // no longer exist.
        presenter.clearSubscriptions()
        if (refreshSubscription != null) {
            refreshSubscription!!.unsubscribe()
            refreshSubscription = null
        }
        if (wishSubscription != null) {
            wishSubscription!!.unsubscribe()
            wishSubscription = null
        }
    }

    private fun setupClickListeners() {
        fabAddWish.setOnClickListener(AddWishClickListener(DelayConfig.delay, this@GiftsFragment))
        btnAddNewGift.setOnClickListener(AddToWishListClickListener(DelayConfig.delay, this@GiftsFragment))
        btnAddToWishList.setOnClickListener(SaveSelectedGiftsClickListener(DelayConfig.delay, this@GiftsFragment))
    }


    // region [State]

    override fun onKeyboardShown() {
    }

    override fun onKeyboardHidden() {
        Log.d(TAG, "onSoftKeyBoardClosed")
        // Rebuilds the default-gift rows and discards ticks. The isAdded check avoids
        // requireContext throwing after detach.
        if (emptyState && isAdded) {
            vgDefaultGifts.removeAllViews()
            populateDefaultGifts()
            selectedGifts.clear()
            updateButtons()
        }
    }

    /**
     * Adjusts fragment-owned views before delegating the switch itself: loading hides the empty
     * panel, "main" clears the default rows and shows the FAB and list, and "empty" hides the FAB.
     */
    override fun switchTo(state: String, withFadeAnimation: Boolean) {
        when (state) {
            "load" -> {
                if (emptyState)
                    vgEmptyState.visibility = View.GONE
            }
            "main" -> {
                if (emptyState == false) {
                    vgDefaultGifts.removeAllViews()
                    fabAddWish.show()
                    srlGifts.visibility = View.VISIBLE
                }
            }
            "empty" -> fabAddWish.hide()
        }
        // The qualified super picks LoadStateHost's implementation among the supertypes.
        super<LoadStateHost>.switchTo(state, withFadeAnimation)
    }

    // endregion

    // region [Presenter]
    private fun populateDefaultGifts() {
        val gson = Gson()
        // Parses the asset on every call and only appends rows, so callers remove existing rows
        // first; each DefaultGiftItem gets this fragment as its listener.
        val defaultGifts = gson.fromJson(requireContext().readAsset("default_gifts.json"), DefaultGiftsModel::class.java)
        for (defaultGift in defaultGifts.gifts) {
            val itemHelper = DefaultGiftItem(defaultGift, this)
            vgDefaultGifts.addView(itemHelper.createView(vgDefaultGifts))
        }
    }

    override fun showWishes(gifts: List<GiftWish>) {
        // A pull-to-refresh result replaces the list, while other results append, so a page
        // requested at offset 20 adds to the 20 rows already shown.
        if (srlGifts.isRefreshing) {
            srlGifts.isRefreshing = false
            adapter.clear()
        }
        adapter.addItems(gifts)
        // Computed after adding, so a first page with no wishes switches to the default-gift
        // panel.
        emptyState = adapter.isEmpty
        if (emptyState) {
            vgDefaultGifts.removeAllViews()
            populateDefaultGifts()
            switchTo("empty")
        } else {
            switchTo("main")
        }
    }

    override fun onItemClicked(defaultGiftViewHelper: DefaultGiftItem) {
        // checked holds the item's new state when the callback fires. remove drops only the first
        // equal element.
        if (defaultGiftViewHelper.checked) {
            selectedGifts.add(defaultGiftViewHelper.gift)
        } else {
            selectedGifts.remove(defaultGiftViewHelper.gift)
        }
        updateButtons()
    }

    /**
     * With nothing ticked, only the add-new-gift button shows; with one or more ticks, only the
     * add-to-wish-list button shows.
     */
    private fun updateButtons() {
        if (selectedGifts.isEmpty()) {
            btnAddNewGift.visibility = View.VISIBLE
            btnAddToWishList.visibility = View.GONE
        } else {
            btnAddNewGift.visibility = View.GONE
            btnAddToWishList.visibility = View.VISIBLE
        }
        ViewUtils.animateChanges(vgEmptyState)
    }

    /**
     * Called after the presenter has saved the selected gifts; it clears the ticks and reloads the
     * full list.
     */
    override fun onAllGiftsAdded() {
        selectedGifts.clear()
        switchToLoad(false)
        presenter.loadWishes()
    }

    /**
     * The adapter supplies the offset, which is the number of items already loaded.
     */
    override fun onLoadMore(offset: Int) {
        presenter.loadWishes(offset)
    }

    override fun showErrorMessage(error: String?) {
        tvErrorMessage.text = error
        // Stops the refresh spinner, otherwise a failed pull-to-refresh would leave it spinning.
        srlGifts.isRefreshing = false
        switchToError()
    }

    // endregion

    // region [Navigation]
    override fun onItemClick(position: Int) {
        // Remembered so the result for request 77 can update or remove the same row.
        selectedPosition = position
        val gift = adapter.items[position] as GiftWish
        startActivityForResult(GiftWishActivity.createIntent(requireActivity(), gift), 77)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            77 -> {
                // A returned gift replaces the edited row. An OK result without one counts as a
                // deletion, and deleting the last wish brings up the default-gift panel.
                val gift = data?.getParcelableExtra<GiftWish>("EXTRA_OUT_GIFT")
                if (gift != null) {
                    adapter.updateItem(gift, selectedPosition!!)
                } else {
                    adapter.removeItemAt(selectedPosition!!)
                    emptyState = adapter.isEmpty
                    if (emptyState) {
                        vgDefaultGifts.removeAllViews()
                        populateDefaultGifts()
                        switchTo("empty")
                    }
                }
            }
            99 -> {
                val gift = data?.getParcelableExtra<GiftWish>("EXTRA_OUT_GIFT")
                // Appends the created wish locally without reloading.
                if (gift != null) adapter.addItem(gift)
            }
            100 -> {
                // Opened from the empty state, so the ticks are cleared and the whole list is
                // reloaded.
                selectedGifts.clear()
                switchToLoad()
                presenter.loadWishes()
            }
        }
    }
    // endregion

    override val screenName: String
        get() = getString(R.string.analytics_screen_favorites_gifts)

    fun onLoadMoreRetry() {}

}
