/*
 * Shows one user's gift wishes for an event as a paged list that starts with a title row, and lets
 * the viewer pick a wish or add a new gift. onCreate builds the adapter, reads the user id and
 * event from the intent, then asks UserWishesPresenter for the first page. The presenter hands
 * pages back through showWishes, and onLoadMore asks it for later ones. Tapping a wish or the add
 * button opens AddGiftActivity for a result, and an OK result is passed back to this screen's
 * caller before this screen closes.
 */
package biz.cylevik.gifteka.ui.events.show.gifts.wishes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import biz.cylevik.gifteka.models.preferences.GiftWish
import biz.cylevik.gifteka.ui.base.BaseActivity
import biz.cylevik.gifteka.ui.events.show.gifts.wishes.add.AddGiftActivity
import com.gifteka.R
import unnamed.DelayConfig
import unnamed.EventViewModel
import unnamed.GiftWishAdapter
import unnamed.UserWishesPresenter
import unnamed.LoadMoreAdapter
import unnamed.TitleDelegate

class UserWishesActivity : BaseActivity(), LoadMoreAdapter.LoadMoreListener, GiftWishAdapter.OnAddClickListener,
    UserWishesPresenter.GiftWishesView {

    private lateinit var rvGifts: RecyclerView
    private lateinit var fabAddGift: FloatingActionButton
    private lateinit var presenter: UserWishesPresenter

    /**
     * Holds mixed rows: the title string at index 0, followed by GiftWish items, each drawn by the
     * delegate that matches its type.
     */
    private lateinit var adapter: LoadMoreAdapter<Any>

    private lateinit var eventViewModel: EventViewModel
    private var userId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_gifts)

        initViews()

        presenter = UserWishesPresenter(this)

        rvGifts.layoutManager = LinearLayoutManager(this)

        adapter = LoadMoreAdapter<Any>(this)
        adapter.delegatesManager.addDelegate(GiftWishAdapter(this, this)).addDelegate(TitleDelegate(this))
        rvGifts.adapter = adapter

        // The title is added before any wishes so it stays the first row, and pages from
        // showWishes are appended after it.
        adapter.addItem(getString(R.string.gift_add_user_wish_list))

        // Falls back to 0 when the extra is missing.
        userId = intent.getIntExtra(EXTRA_IN_USER_ID, 0)

        // Must be set before any click, since both click paths read the event id, currency and
        // draft flag from it.
        eventViewModel = intent.getParcelableExtra(EXTRA_IN_EVENT)

        presenter.getWishesGifts(userId)

        setupFab()

        assignScreenName(getString(R.string.analytics_screen_event_wishlist))
    }

    private fun initViews() {
        rvGifts = findViewById(R.id.rvItems)
        fabAddGift = findViewById(R.id.fabAddGift)
    }

    override fun showWishes(items: List<GiftWish>) {
        adapter.addItems(items)
    }

    override fun onLoadMore(offset: Int) {
        presenter.getWishesGifts(userId, offset)
    }

    private fun setupFab() {
        fabAddGift.setOnClickListener(AddGiftClickListener(activity = this))
    }

    override fun onItemClick(position: Int) {
        // The cast assumes the tapped position is a wish row, not the title string at index 0.
        val item = adapter.items[position] as GiftWish
        startActivityForResult(
            AddGiftActivity.createWishIntent(
                this,
                eventViewModel.getId(),
                eventViewModel.event?.currency?.id,
                item,
                eventViewModel.isDraft()
            ), REQUEST_ADD_GIFT
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes and cancelled results are ignored, so this screen stays open.
        if (requestCode == REQUEST_ADD_GIFT && resultCode == Activity.RESULT_OK) {
            // Passes the add screen's result data on unchanged, so the caller receives it as this
            // activity's result.
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    // Ignores further clicks until the delay has passed.
    class AddGiftClickListener(private val delay: Long = DelayConfig.delay, private val activity: UserWishesActivity)
        : View.OnClickListener {

        /**
         * Cleared on the first click and set again only by the delayed callback. For example, with
         * a 500 ms delay, a second tap 200 ms later opens nothing.
         */
        private var ready = true
        override fun onClick(v: View) {
            if (ready) {
                ready = false
                activity.startActivityForResult(
                    AddGiftActivity.createIntent(
                            activity,
                            activity.eventViewModel.getId(),
                            activity.eventViewModel.event?.currency?.id,
                            activity.eventViewModel.isDraft()
                    ), REQUEST_ADD_GIFT
                )
                // The reset runs on the view's message queue after delay milliseconds, and until
                // then onClick does nothing.
                v.postDelayed({ ready = true }, delay)
            }
        }

    }

    companion object {
        const val EXTRA_IN_EVENT = "EXTRA_IN_EVENT"
        const val EXTRA_IN_USER_ID = "EXTRA_IN_USER_ID"

        private const val REQUEST_ADD_GIFT = 111

        /**
         * Pairs with the extras read in onCreate. The view model is stored as a Parcelable so
         * getParcelableExtra can restore it.
         */
        fun createIntent(context: Context, eventViewModel: EventViewModel, userId: Int) : Intent {
            val intent = Intent(context, UserWishesActivity::class.java)
            intent.putExtra(EXTRA_IN_EVENT, eventViewModel as Parcelable)
            intent.putExtra(EXTRA_IN_USER_ID, userId)
            return intent
        }
    }
}
