package biz.cylevik.gifteka.ui.events.create.stage3

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import biz.cylevik.gifteka.models.preferences.GiftWish
import biz.cylevik.gifteka.ui.base.BaseActivity
import biz.cylevik.gifteka.ui.events.create.stage2.AddParticipantsActivity
import biz.cylevik.gifteka.ui.events.show.gifts.wishes.add.AddGiftActivity

import com.gifteka.R

import unnamed.BaseListAdapter
import unnamed.CreateEventGiftAdapter
import unnamed.CreateEventWishAdapter
import unnamed.DelayConfig
import unnamed.EventViewModel
import unnamed.GiftViewModel
import unnamed.GiftWishesPresenter
import unnamed.LoadMoreAdapter
import unnamed.LoadStateHost
import unnamed.ViewStateSwitcher
import unnamed.getDrawable
import unnamed.showToast

/**
 * Collects gifts for an event being created. The recipient's wishes load page by page into one
 * list, and gifts made from a wish or from the menu come back from AddGiftActivity as results and
 * go into a second list. The activity is its own presenter view, load-more listener and click
 * listener for both adapters, so every list and presenter callback arrives in the methods below.
 */
class CreateEventAddGiftsActivity : BaseActivity(),
    LoadMoreAdapter.LoadMoreListener,
    LoadStateHost,
    CreateEventGiftAdapter.GiftActionListener,
    GiftWishesPresenter.GiftWishesView,
    CreateEventWishAdapter.WishClickListener {

    /**
     * Created in onCreate with this activity as its view. Wish pages and removal results come back
     * through showWishes, showErrorMessage and onGiftRemoved.
     */
    private lateinit var presenter: GiftWishesPresenter

    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher

    private lateinit var vgRoot: ViewGroup
    private lateinit var rvGifts: RecyclerView
    /**
     * Read lazily from the launching intent on first use. createIntent is what puts it there under
     * EXTRA_IN_EVENT.
     */
    private val eventViewModel: EventViewModel by lazy { intent.getParcelableExtra<EventViewModel>(EXTRA_IN_EVENT) }
    private lateinit var rvWishes: RecyclerView
    private lateinit var vgNext: ViewGroup
    private lateinit var adapterGifts: BaseListAdapter<Any>
    private lateinit var adapterWishes: LoadMoreAdapter<Any>
    private lateinit var tvLabelWishes: TextView
    /**
     * Serves as the content view for LoadStateHost's load/error switching, so vgRoot must be bound
     * before any state switch.
     */
    override val mainView: View get() = vgRoot

    // position of the gift opened for editing
    private var pendingGiftPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_event_add_gifts)
        // Must run first, since every lateinit view field below would throw if read before
        // binding.
        bindViews()

        val ctx = this
        // SRC_IN keeps the icon's shape but paints it indigo; the result replaces the up arrow.
        val drawable =
            getDrawable(R.drawable.ic_clear, ctx).apply {
                setColorFilter(
                    ContextCompat.getColor(
                        ctx,
                        R.color.indigo
                    ), PorterDuff.Mode.SRC_IN
                )
            }
        supportActionBar?.setHomeAsUpIndicator(drawable)

        // Content stays hidden until a state switch. That happens right away when there is no
        // recipient, or after the first wish page arrives.
        mainView.visibility = View.GONE
        bindLoadAndError(this, ctx)

        // Both adapters must exist before the presenter can deliver wishes into them.
        setupWishesList()
        setupGiftsList()

        presenter = GiftWishesPresenter(this)
        val wishTarget = eventViewModel.getRecipient()
        // Without a recipient there are no wishes, so the label is hidden and the screen shows
        // only the gifts list at once.
        if (wishTarget == null) {
            tvLabelWishes.visibility = View.GONE
            switchToMain()
        } else {
            tvLabelWishes.visibility = View.VISIBLE
            presenter.loadWishes(wishTarget.id)
        }

        setupNextButton()
        assignScreenName(getString(R.string.analytics_screen_add_event_add_gift_from_favorites))
    }


    private fun setupGiftsList() {
        val ctx = this
        // Auto-measure lets the list size itself to its content inside the parent layout.
        rvGifts.layoutManager = LinearLayoutManager(ctx).apply { isAutoMeasureEnabled = true }
        adapterGifts = BaseListAdapter()
        adapterGifts.delegatesManager?.addDelegate(CreateEventGiftAdapter(ctx, this))
        rvGifts.adapter = adapterGifts
    }

    private fun setupWishesList() {
        val ctx = this

        rvWishes.layoutManager = LinearLayoutManager(ctx).apply { isAutoMeasureEnabled = true }

        // Passing this activity as the LoadMoreListener means reaching the end of the list calls
        // onLoadMore with the next page number.
        adapterWishes = LoadMoreAdapter(this)
        adapterWishes.delegatesManager?.addDelegate(CreateEventWishAdapter(ctx, this))
        rvWishes.adapter = adapterWishes
    }

    private fun bindViews() {
        vgRoot = findViewById(R.id.vgRoot)
        rvGifts = findViewById(R.id.rvGifts)
        rvWishes = findViewById(R.id.rvWishes)
        vgNext = findViewById(R.id.vgNext)
        tvLabelWishes = findViewById(R.id.tvLabelWishes)
    }

    /**
     * Each page is appended to the items already shown, so pages accumulate rather than replace
     * one another.
     */
    override fun showWishes(giftWishes: List<GiftWish>) {
        switchToMain()
        adapterWishes.addItems(giftWishes)
    }


    /**
     * The first page is requested in onCreate without a page argument; later pages come through
     * here.
     */
    override fun onLoadMore(page: Int) = presenter.loadWishes(eventViewModel.getRecipient()?.id, page)

    private fun setupNextButton() {
        // Repeat taps are ignored until DelayConfig.delay has passed.
        vgNext.setOnClickListener(NextClickListener(DelayConfig.delay, this))
    }

    override fun onEditClick(position: Int) {
        val gift = adapterGifts.items[position] as GiftViewModel
        presenter.removeGift(gift.id)
    }

    override fun onDeleteClick(position: Int) {
        pendingGiftPosition = position
        val gift = adapterGifts.items[position] as GiftViewModel
        startActivityForResult(
            AddGiftActivity.createEditIntent(this, gift, eventViewModel.isDraft()),
            RC_EDIT_GIFT
        )
    }

    /**
     * The position indexes the wishes adapter. The wish and the event's id, currency and draft
     * flag go to AddGiftActivity, and the created gift returns under RC_ADD_WISH.
     */
    override fun onItemClick(position: Int) {
        trackAction(getString(R.string.analytics_action_add_gift))
        val wish = adapterWishes.items[position] as GiftWish
        startActivityForResult(
            AddGiftActivity.createWishIntent(
                this, eventViewModel.getId(), eventViewModel.event?.currency?.id,
                wish, eventViewModel.isDraft()
            ), RC_ADD_WISH
        )

    }

    override fun onRetry() {
        // Without a recipient nothing is reloaded and the current state stays as it is.
        val userId = eventViewModel.getRecipient()?.id ?: return
        switchToLoad()
        presenter.loadWishes(userId)
    }

    /**
     * A null message leaves the error text empty but still switches to the error state.
     */
    override fun showErrorMessage(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) return
        with(requestCode) {
            // Gifts made from a wish and gifts created from the menu share this code, so both are
            // appended to the end of the gifts list.
            if (this == RC_ADD_WISH) {
                val gift =
                    data?.getParcelableExtra<GiftViewModel>("EXTRA_OUT_GIFT")
                adapterGifts.addItem(gift!!)
            }
            // The returned gift replaces the row saved in pendingGiftPosition.
            if (this == RC_EDIT_GIFT) {
                val gift = data?.getParcelableExtra<GiftViewModel>("EXTRA_OUT_GIFT")
                adapterGifts.updateItem(gift!!, pendingGiftPosition)
            }
        }
    }

    /**
     * The row is located by gift id rather than by position, scanning for the first GiftViewModel
     * with that id.
     */
    override fun onGiftRemoved(isRemoved: Boolean, giftId: Int) {
        if (isRemoved) {
            val adapterPosition =
                adapterGifts.items.indexOfFirst { it is GiftViewModel && it.id == giftId }
            adapterGifts.removeItemAt(adapterPosition)
        } else {
            // On failure the list is left unchanged and only a toast is shown.
            showToast(R.string.event_create_gifts_remove_error)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.create_event_add_gift_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Uses the same request code as a wish, so the new gift is appended to the gifts list
            // in the same way.
            R.id.action_add_gift -> {
                trackAction(getString(R.string.analytics_action_create_new_gift))
                startActivityForResult(
                    AddGiftActivity.createIntent(
                        this,
                        eventViewModel.getId(),
                        eventViewModel.event?.currency?.id,
                        eventViewModel.isDraft()
                    ), RC_ADD_WISH
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object IntentBuilder {
        private const val EXTRA_IN_EVENT = "EXTRA_IN_EVENT"
        private const val RC_ADD_WISH = 111
        /**
         * Both request codes only need to be distinct from each other within this activity.
         */
        private const val RC_EDIT_GIFT = 222

        fun createIntent(context: Context, eventViewModel: EventViewModel): Intent {
            return Intent(context, CreateEventAddGiftsActivity::class.java).apply {
                putExtra(EXTRA_IN_EVENT, eventViewModel)
            }
        }
    }

    private class NextClickListener(
        private val delay: Long,
        private val activity: CreateEventAddGiftsActivity
    ) : View.OnClickListener {

        /**
         * The first tap sets this to false, and it becomes true again only delay milliseconds
         * later.
         */
        private var clickable: Boolean = true

        override fun onClick(view: View) {
            if (clickable) {
                clickable = false
                with(activity) {
                    trackAction(getString(R.string.analytics_action_go_further))
                    startActivity(
                        AddParticipantsActivity.createIntent(
                            this,
                            eventViewModel
                        )
                    )
                    // This screen closes as the participants step opens, so going back from that
                    // step does not return here.
                    finish()
                }
                // The reset is posted on the clicked view, so it runs on the main thread once the
                // delay has passed.
                view.postDelayed({ clickable = true }, delay)
            }
        }
    }

}
