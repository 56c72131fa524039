/*
 * Shows one gift passed in through the launching intent: its title, description, link, price and
 * image, in a collapsing app bar. When an event is also passed, it attaches a buy button and a
 * chip-in button. Buy asks GiftReservePresenter to reserve the gift. Chip-in opens
 * GiveMoneyActivity for a result. showReserveState and onActivityResult both put the outcome into
 * this activity's own result and finish it. An offset listener on the app bar swaps the toolbar
 * title and back-icon colour between the expanded and collapsed states.
 */
package biz.cylevik.gifteka.ui.events.show.gifts.gift

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import biz.cylevik.gifteka.models.Currency
import biz.cylevik.gifteka.models.Gift
import biz.cylevik.gifteka.models.ReserveState
import biz.cylevik.gifteka.models.content.Image
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.users.asUser
import biz.cylevik.gifteka.ui.base.BaseActivity
import biz.cylevik.gifteka.ui.events.show.gifts.money.GiveMoneyActivity

import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

import unnamed.DelayConfig
import unnamed.GiftReservePresenter
import unnamed.GiftViewModel
import unnamed.AuthManager
import unnamed.getDrawable
import unnamed.openUrl

class GiftActivity : BaseActivity(), GiftReservePresenter.ReserveView {

    /**
     * Read lazily from the intent; null when the extra is absent, in which case bindGift leaves
     * every view as the layout defines it.
     */
    private val gift : GiftViewModel? by lazy {
        intent.getParcelableExtra<GiftViewModel>(EXTRA_IN_GIFT)
    }
    /**
     * Null when the activity was built with the single-gift createIntent; that disables the buy
     * and chip-in setup in onCreate.
     */
    private val event : Event? by lazy {
        intent.getParcelableExtra<Event>(EXTRA_IN_EVENT)
    }
    /**
     * Created at the end of onCreate; the click listeners only reach it at click time, so it is
     * already set by then.
     */
    private lateinit var presenter : GiftReservePresenter
    private lateinit var ablGift : AppBarLayout
    private lateinit var sdvImage : SimpleDraweeView
    private lateinit var tvTitle : TextView
    private lateinit var tvDescription : TextView
    private lateinit var tvLink : TextView
    private lateinit var llPrice : ViewGroup
    private lateinit var tvSumLabel : TextView
    private lateinit var tvSum : TextView
    private lateinit var vgBuy: ViewGroup
    private lateinit var tvBuy : TextView
    private lateinit var tvChipIn : TextView
    private val giftTitle by lazy {
        getString(R.string.event_gifts_gift_title)
    }
    /**
     * Stays true until showImage loads an image; the offset listener swaps back icons only once
     * this is false.
     */
    private var imageNotShown = true
    // 1: app bar fully expanded, 2: app bar fully collapsed
    private var appBarState = 2

    /**
     * mutate() gives this drawable its own state, so the tint does not leak into other users of
     * the same resource; -1 is opaque white as an ARGB int.
     */
    private val whiteBackIcon : Drawable by lazy {
        getDrawable(R.drawable.ic_arrow_back, this).mutate().apply {
            DrawableCompat.setTint(this, -1)
        }
    }
    private val blackBackIcon : Drawable by lazy {
        getDrawable(R.drawable.ic_arrow_back, this).mutate().apply {
            DrawableCompat.setTint(this, Color.BLACK)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift)
        bindViews()
        // The toolbar starts dark and untitled to suit a screen with no image; showImage may later
        // switch the icon to white.
        toolbar?.let {
            it.setNavigationIcon(blackBackIcon)
            it.setTitleTextColor(ContextCompat.getColor(this, android.R.color.black))
            it.title = null
        }
        if(event != null){
            vgBuy.visibility = View.VISIBLE
            run {
                fun gift(): GiftViewModel? {
                    return gift
                }
                // Buy is offered only when the gift has a non-empty URL and is still unreserved
                // (RESERVE_STATE_NO).
                if(!gift()?.url.isNullOrEmpty() && gift()?.gift?.reserved == ReserveState.RESERVE_STATE_NO){
                    tvBuy.visibility = View.VISIBLE
                    val buyDelay = DelayConfig.delay
                    tvBuy.setOnClickListener(object : View.OnClickListener {
                        // Per-listener flag; a tap clears it and a delayed post restores it, so
                        // taps inside the delay window are ignored.
                        private var clickEnabled = true

                        override fun onClick(view: View) {
                            if (clickEnabled) {
                                clickEnabled = false
                                // Requests a public reservation through the presenter, using the
                                // gift's id.
                                gift()?.let { presenter.reserveGift(it.id, ReserveState.RESERVE_STATE_PUBLIC) }
                                // re-enable the button after the delay to block repeated taps
                                view.postDelayed({ clickEnabled = true }, buyDelay)
                            }
                        }
                    })
                }else{
                    tvBuy.visibility = View.GONE
                }
            }
            val chipInDelay = DelayConfig.delay
            tvChipIn.setOnClickListener(object : View.OnClickListener {
                private var clickEnabled = true

                override fun onClick(view: View) {
                    if (clickEnabled) {
                        clickEnabled = false
                        // Cannot be null here, because this listener is attached only inside the
                        // event != null branch and event is a lazy val.
                        val event = event!!
                        // Falls back to Currency.DEFAULT_CURRENCY when the event has no currency.
                        GiveMoneyActivity.createIntent(
                            this@GiftActivity,
                            event.id,
                            event.currency?: Currency.DEFAULT_CURRENCY,
                            event.isDirectChipIn,
                            event.venmoAccount,
                            event.payPalAccount
                        ).let { startActivityForResult(it, REQUEST_CODE_MONEY_GIFT) }
                        // re-enable the button after the delay to block repeated taps
                        view.postDelayed({ clickEnabled = true }, chipInDelay)
                    }
                }
            })
        }
        // Runs after the event branch, so the toolbar icon set above can be replaced by the white
        // one if an image exists.
        bindGift()
        setupAppBarListener()
        assignScreenName(getString(R.string.analytics_screen_event_gift))
        presenter = GiftReservePresenter(this)
    }

    private fun bindViews(){
        toolbar = findViewById(R.id.toolbar)!!
        ablGift = findViewById(R.id.ablGift)!!
        sdvImage = findViewById(R.id.sdvImage)!!
        tvTitle = findViewById(R.id.tvTitle)!!
        tvDescription = findViewById(R.id.tvDescription)!!
        tvLink = findViewById(R.id.tvLink)!!
        tvSumLabel = findViewById(R.id.tvSumLabel)!!
        tvSum = findViewById(R.id.tvSum)!!
        llPrice = findViewById(R.id.llPrice)!!
        vgBuy = findViewById(R.id.vgBuy)!!
        tvBuy = findViewById(R.id.tvBuy)!!
        tvChipIn = findViewById(R.id.tvChipIn)!!
    }

    private fun setupAppBarListener(){
        // Offset i is 0 when the bar is fully expanded and reaches -totalScrollRange when it is
        // collapsed. For example, with a range of 300, i = -150 matches neither branch and keeps
        // the current state.
        ablGift.addOnOffsetChangedListener { appBarLayout, i ->
            when{
                i == 0 -> {
                    // The check against the current state means the title and icon are set only on
                    // a transition, not on every offset callback.
                    if(appBarState != 1){
                        toolbar?.title = null
                        if(!imageNotShown) {
                            toolbar?.setNavigationIcon(whiteBackIcon)
                        }
                    }
                    appBarState = 1
                }
                Math.abs(i) >= appBarLayout?.totalScrollRange!! ->{
                    if(appBarState != 2){
                        toolbar?.title = giftTitle
                        if(!imageNotShown) {
                            toolbar?.setNavigationIcon(blackBackIcon)
                        }
                    }
                    appBarState = 2
                }
            }
        }
    }

    private fun bindGift(){
        if(gift != null){
            // Copied into a local so the fields below are read from a single non-null reference.
            val bindGift = gift!!
            val title = bindGift.title
            val description = bindGift.description
            val url = bindGift.url
            bindTexts(title, description, url)
            val price = bindGift.price
            val currency = bindGift.currency
            // The price row is shown only when both price and currency exist; otherwise the whole
            // row is hidden.
            if(price != null && currency != null){
                showSum(price, currency)
            }else{
                llPrice.visibility = View.GONE
            }
            showImage(bindGift.image)
        }
    }

    private fun bindTexts(title : String?, description : String?, link : String?){
        tvTitle.text = title
        tvDescription.text = description
        tvLink.text = link
    }

    private fun showSum(sum : Double, currency: Currency){
        // Two decimals in the default locale, for example 12.5 becomes "12.50", or "12,50" where
        // the locale uses a comma.
        tvSum.text = String.format("%.2f", sum)
        tvSumLabel.text = getString(R.string.event_gifts_gift_sum_with_currency, currency.symbol)
    }

    private fun showImage(image : Image?){
        if(image != null){
            sdvImage.setImageURI(gift!!.image?.middle)
            // Starts expanded over the image, so the white icon is used, and marks the image as
            // shown for the offset listener.
            toolbar?.setNavigationIcon(whiteBackIcon)
            imageNotShown = false
        }
    }

    /**
     * Opens the gift URL, stamps the gift with the current user and the new reserve state, then
     * returns it to the caller. The !! on the current user throws if nobody is signed in.
     */
    override fun showReserveState(reserveState : ReserveState) {
        val gift: GiftViewModel = gift ?: return
        gift.url?.let { openUrl(it) }
        val gift1 = gift.gift
        gift1?.user = AuthManager.getCurrentUser()!!.asUser()
        val gift2 = gift.gift
        gift2?.reserved = reserveState
        val result = Intent()
        result.putExtra(EXTRA_OUT_RESERVED_GIFT, gift)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed money flow is ignored and this screen stays open.
        if (resultCode != Activity.RESULT_OK)
            return
        when (requestCode) {
            REQUEST_CODE_MONEY_GIFT -> {
                // Reads the gift that GiveMoneyActivity returned and forwards it to this
                // activity's caller under EXTRA_OUT_MONEY_GIFT.
                val gift = data?.getParcelableExtra<Gift>("EXTRA_OUT_MONEY_GIFT")
                val res = Intent()
                res.putExtra(EXTRA_OUT_MONEY_GIFT, gift)
                setResult(Activity.RESULT_OK, res)
                finish()
            }
        }
    }

    companion object {

        private const val EXTRA_IN_GIFT = "com.gifteka.extra.IN_GIFT"
        private const val EXTRA_IN_EVENT = "com.gifteka.extra.IN_EVENT"
        private const val EXTRA_OUT_RESERVED_GIFT = "com.gifteka.extra.OUT_RESERVED_GIFT"
        private const val EXTRA_OUT_MONEY_GIFT = "com.gifteka.extra.OUT_MONEY_GIFT"
        /**
         * Public so callers can share this request code; onActivityResult matches on it to
         * identify the money flow.
         */
        const val REQUEST_CODE_MONEY_GIFT = 66

        /**
         * Intent factory method
         * @param context - current context
         * @param gift - instance of GiftViewModel to show
         * @return Intent to start GiftActivity
         */
        fun createIntent(context: Context, gift : GiftViewModel): Intent {
            val intent = Intent(context, GiftActivity::class.java)
            intent.putExtra(EXTRA_IN_GIFT, gift)
            return intent
        }

        /**
         * Intent factory method (with event, enables buying and chipping in)
         * @param context - current context
         * @param gift - instance of GiftViewModel to show
         * @param event - instance of Event
         * @return Intent to start GiftActivity
         */
        fun createIntent(context: Context, gift : GiftViewModel, event : Event): Intent {
            val intent = Intent(context, GiftActivity::class.java)
            intent.putExtra(EXTRA_IN_GIFT, gift)
            intent.putExtra(EXTRA_IN_EVENT, event)
            return intent
        }

    }

}
