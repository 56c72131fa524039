/*
 * Lets the user pick one of three event kinds (gift, money gift or congratulation) and opens
 * CreateEventActivity for that kind. Each option has its own click listener. The listener logs an
 * analytics action, starts CreateEventActivity with the matching EventType, and then ignores
 * further taps on that option until a delay has passed. A bus subscription made in onCreate closes
 * this screen as soon as a CreateEventActivity.DraftEventHolder is published, and onDestroy
 * releases that subscription.
 */
package biz.cylevik.gifteka.ui.events.create.stage1

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.models.event.EventType
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.gifteka.R
import unnamed.DelayConfig
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class SelectEventTypeActivity : BaseActivity() {

    private lateinit var vgTypeGift: ViewGroup
    private lateinit var vgTypeMoneyGift: ViewGroup
    private lateinit var vgTypeCongratulation: ViewGroup

    /**
     * Kept so onDestroy can unsubscribe from the bus; it is null before onSkipTour runs and again
     * after onDestroy.
     */
    private var subscription: Subscription? = null

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, SelectEventTypeActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_create_stage1)

        vgTypeGift = findViewById(R.id.vgTypeGift)
        vgTypeMoneyGift = findViewById(R.id.vgTypeMoneyGift)
        vgTypeCongratulation = findViewById(R.id.vgTypeCongratulation)

        vgTypeGift.setOnClickListener(object : View.OnClickListener {

            // Read once when the listener is built, so this option keeps the delay value that was
            // current at that moment.
            val delay = DelayConfig.delay
            // Per-option tap guard: a second tap that comes before the delayed reset runs is
            // ignored, so a quick double tap starts CreateEventActivity only once. The other two
            // options keep their own flags, so they stay tappable.
            var enabled = true

            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    trackAction(getString(R.string.analytics_action_event_create_select_gift_type))
                    startActivity(CreateEventActivity.createIntent(this@SelectEventTypeActivity, EventType.GIFT))
                    // Re-enables this option after delay milliseconds, posted to this view's
                    // message queue.
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        vgTypeMoneyGift.setOnClickListener(object : View.OnClickListener {

            val delay = DelayConfig.delay
            var enabled = true

            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    trackAction(getString(R.string.analytics_action_event_create_select_money_type))
                    startActivity(CreateEventActivity.createIntent(this@SelectEventTypeActivity, EventType.MONETARY_GIFT))
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        vgTypeCongratulation.setOnClickListener(object : View.OnClickListener {

            val delay = DelayConfig.delay
            var enabled = true

            override fun onClick(view: View) {
                if (enabled) {
                    enabled = false
                    trackAction(getString(R.string.analytics_action_event_create_select_greeting_type))
                    startActivity(CreateEventActivity.createIntent(this@SelectEventTypeActivity, EventType.CONGRATULATION))
                    view.postDelayed({ enabled = true }, delay)
                }
            }
        })

        // Once a draft event holder arrives on the bus, this screen finishes, so it is no longer
        // left behind CreateEventActivity.
        onSkipTour()

        assignScreenName(getString(R.string.analytics_screen_add_event_type))
    }

    private fun onSkipTour() {
        // Events are observed on the main thread because the subscriber calls finish().
        subscription = MainApp.bus
                .observe(CreateEventActivity.DraftEventHolder::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { finish() }
    }

    override fun onDestroy() {
        // Unsubscribing stops the bus from calling finish() on a destroyed activity and drops the
        // subscriber's hold on this activity.
        if (subscription != null) {
            if (!subscription!!.isUnsubscribed) {
                subscription!!.unsubscribe()
            }
            subscription = null
        }
        super.onDestroy()
    }
}
