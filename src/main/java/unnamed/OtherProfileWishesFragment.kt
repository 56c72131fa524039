/*
 * Shows another user's liked and disliked gift preferences as wrapping chip lists, and their gift
 * wishes as a paged list, switching between load, error, main and empty states. newInstance puts
 * the user id into the arguments, and onViewCreated reads it back. onCreate builds the gift
 * adapter and presenter, and onViewCreated binds the views, sets up the three lists and asks the
 * presenter for every section. The presenter answers through showPreferences, showGifts or
 * showErrorMessage. Pull-to-refresh reloads everything, and the callbacks read the still-active
 * refreshing flag to decide whether to clear old items before adding new ones.
 */
package unnamed

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.models.preferences.GiftPreference
import biz.cylevik.gifteka.models.preferences.GiftWish
import biz.cylevik.gifteka.models.preferences.asGiftViewModel
import biz.cylevik.gifteka.ui.events.show.gifts.gift.GiftActivity

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.gifteka.R

class OtherProfileWishesFragment : BaseFragment(),
    LoadMoreAdapter.LoadMoreListener, AnalyticsController.ScreenTitleProvider, LoadStateHost, UserGiftsPresenter.UserGiftsView,
    ProfileGiftWishAdapter.OnItemClickListener {
    private lateinit var rvGifts: RecyclerView
    private lateinit var srlGifts: SwipeRefreshLayout
    private lateinit var vgRoot: ViewGroup
    private lateinit var rvLikes: RecyclerView
    private lateinit var rvDislikes: RecyclerView
    private lateinit var vgLikes: ViewGroup
    private lateinit var vgDislikes: ViewGroup
    private lateinit var vgGifts: ViewGroup
    private lateinit var tvEmptyState: TextView

    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
    override lateinit var tvErrorMessage: TextView

    private lateinit var presenter: UserGiftsPresenter
    private lateinit var giftsAdapter: LoadMoreAdapter<Any>
    private val likesAdapter = BaseListAdapter<Any>()
    private val dislikesAdapter = BaseListAdapter<Any>()

    /**
     * Holds 0 until onViewCreated copies the id from the arguments, so presenter calls are only
     * made after that point.
     */
    private var userId : Int = 0

    companion object {
        /**
         * The key written here must match the one read in onViewCreated, which uses !! and so
         * throws if the fragment was created without these arguments.
         */
        fun newInstance(userId: Int): OtherProfileWishesFragment {
            val fragment = OtherProfileWishesFragment()
            val bundle = Bundle()
            bundle.putInt("EXTRA_IN_USER_ID", userId)
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Reads the lateinit vgRoot, so using it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    override val mainView: View get() {
        return vgRoot
    }

    override fun switchTo(state: String, animated: Boolean) {
        super.switchTo(state, animated)
    }

    override fun switchToLoad(animated: Boolean) {
        super.switchToLoad(animated)
    }

    override fun switchToError(animated: Boolean) {
        super.switchToError(animated)
    }

    override fun switchToMain(animated: Boolean) {
        super.switchToMain(animated)
    }

    override fun showDefaultState() {
        super.showDefaultState()
    }

    /**
     * Retry reloads all three sections while nothing has loaded yet, otherwise only the gift list.
     */
    override fun onRetry() {
        switchToLoad(false)
        if (giftsAdapter.items.isEmpty()) {
            presenter.loadPreferencesAndWishes(userId)
        } else {
            presenter.loadGifts(userId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_other_profile_wishes, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The gift adapter gets a ProfileGiftWishAdapter delegate that reports clicks back to this
        // fragment through onItemClick.
        giftsAdapter = LoadMoreAdapter(this)
        giftsAdapter.delegatesManager.addDelegate(ProfileGiftWishAdapter(false, requireContext(), this))
        presenter = UserGiftsPresenter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvGifts = view.findViewById(R.id.rvGifts)
        srlGifts = view.findViewById(R.id.srlGifts)
        vgRoot = view.findViewById(R.id.vgRoot)
        rvLikes = view.findViewById(R.id.rvLikes)
        rvDislikes = view.findViewById(R.id.rvDislikes)
        vgLikes = view.findViewById(R.id.vgLikes)
        vgDislikes = view.findViewById(R.id.vgDislikes)
        vgGifts = view.findViewById(R.id.vgGifts)
        tvEmptyState = view.findViewById(R.id.tvEmptyState)

        userId = arguments!!.getInt("EXTRA_IN_USER_ID")

        showDefaultState()
        bindLoadAndError(this, requireActivity())
        setupLikesList()
        setupDislikesList()
        setupGiftsList()
        // Nothing is cleared here: isRefreshing stays true until showPreferences or
        // showErrorMessage, and showPreferences uses it to replace rather than append the three
        // lists.
        srlGifts.setOnRefreshListener {
            switchToLoad()
            presenter.loadPreferencesAndWishes(userId)
        }
        // giftsAdapter lives from onCreate, so when only the view is recreated and gifts were
        // already loaded, the old items are shown again without a new request.
        if (giftsAdapter.items.isEmpty()) {
            presenter.loadPreferencesAndWishes(userId)
        }
    }

    private fun setupLikesList() {
        // ChipsLayoutManager lets preference items wrap onto new rows like tags instead of forming
        // a single column.
        val layoutManager = ChipsLayoutManager.newBuilder(activity)
            .build()
        rvLikes.layoutManager = layoutManager
        likesAdapter.delegatesManager.addDelegate(GiftPreferenceAdapter(requireContext()))
        rvLikes.adapter = likesAdapter
        rvLikes.isNestedScrollingEnabled = false
    }

    private fun setupDislikesList() {
        val layoutManager = ChipsLayoutManager.newBuilder(activity)
            .build()
        rvDislikes.layoutManager = layoutManager
        dislikesAdapter.delegatesManager.addDelegate(GiftPreferenceAdapter(requireContext()))
        rvDislikes.adapter = dislikesAdapter
        rvDislikes.isNestedScrollingEnabled = false
    }

    private fun setupGiftsList() {
        rvGifts.layoutManager = LinearLayoutManager(context)
        rvGifts.adapter = giftsAdapter
        rvGifts.isNestedScrollingEnabled = false
    }

    /**
     * On a refresh, all three adapters are cleared first; otherwise results are appended. For
     * example, likes with two items and no error, dislikes with an error, and no gifts give: likes
     * shown with two chips, dislikes and gifts hidden, and the root visible, because one section
     * is non-empty.
     */
    override fun showPreferences(
        likesResponse: BaseResponse<List<GiftPreference>>,
        dislikesResponse: BaseResponse<List<GiftPreference>>,
        gifts: List<GiftWish>
    ) {
        if (srlGifts.isRefreshing) {
            srlGifts.setRefreshing(false)
            likesAdapter.clear()
            dislikesAdapter.clear()
            giftsAdapter.clear()
        }
        switchToMain()
        // A failed or missing result counts as an empty section
        val likesEmpty = likesResponse.error != null || likesResponse.result?.isNotEmpty() != true
        if (likesEmpty) {
            vgLikes.visibility = View.GONE
        } else {
            vgLikes.visibility = View.VISIBLE
            // The !! cannot throw here, because likesEmpty being false means the result was
            // non-null and non-empty.
            likesAdapter.addItems(likesResponse.result!!)
        }
        val dislikesEmpty = dislikesResponse.error != null || dislikesResponse.result?.isNotEmpty() != true
        if (dislikesEmpty) {
            vgDislikes.visibility = View.GONE
        } else {
            vgDislikes.visibility = View.VISIBLE
            dislikesAdapter.addItems(dislikesResponse.result!!)
        }
        val giftsEmpty = gifts.isEmpty()
        if (giftsEmpty) {
            vgGifts.visibility = View.GONE
        } else {
            vgGifts.visibility = View.VISIBLE
            giftsAdapter.addItems(gifts)
        }

        // Only when all three sections are empty is the whole content hidden in favour of the
        // empty-state text.
        if (likesEmpty && dislikesEmpty && giftsEmpty) {
            vgRoot.visibility = View.GONE
            tvEmptyState.visibility = View.VISIBLE
        } else {
            vgRoot.visibility = View.VISIBLE
            tvEmptyState.visibility = View.GONE
        }
    }

    /**
     * Passes the adapter's last visible position straight to the presenter as the paging point for
     * the next batch of gifts.
     */
    override fun onLoadMore(lastVisibleItem: Int) {
        presenter.loadGifts(userId, lastVisibleItem)
    }

    /**
     * Stops the refresh spinner so the user can pull again, then shows the message in the error
     * state, from which onRetry decides how much to reload.
     */
    override fun showErrorMessage(message: String?) {
        tvErrorMessage.text = message
        srlGifts.setRefreshing(false)
        switchToError()
    }

    /**
     * A refresh replaces the gift list, while a page from onLoadMore is appended to it; the
     * preference sections are left untouched either way.
     */
    override fun showGifts(gifts: List<GiftWish>) {
        switchToMain()
        if (srlGifts.isRefreshing) {
            srlGifts.setRefreshing(false)
            giftsAdapter.clear()
        }
        giftsAdapter.addItems(gifts)
    }

    override fun onItemClick(position: Int) {
        // This class adds only GiftWish lists to giftsAdapter, which is why the position is used
        // as a direct index and the item is cast.
        val item = giftsAdapter.items[position] as GiftWish
        startActivity(GiftActivity.createIntent(requireActivity(), item.asGiftViewModel(false)))
    }

    /**
     * Returns a localized string resource as the analytics screen title.
     */
    override val screenName: String get() {
        return getString(R.string.analytics_screen_user_profile_favorites)
    }
}
