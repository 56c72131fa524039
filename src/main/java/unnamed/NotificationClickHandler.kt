/*
 * Turns a click on a notification row into navigation. It reads the clicked item from the adapter
 * and asks NotificationsReadIntentService to mark it read. It then picks a destination by testing
 * the notification's type against seven type lists in a fixed order. Event-related groups open
 * EventActivity for the notification's event, each group on its own page; contact types switch the
 * navigator's tab, and money types open Settings and then Balance. Because the class is itself an
 * (Int) -> Unit, an instance can be passed wherever a position callback is expected.
 */
package unnamed

import android.content.Context
import android.content.Intent
import biz.cylevik.gifteka.domain.feed.notifications.NotificationType
import biz.cylevik.gifteka.ui.events.show.EventActivity
import biz.cylevik.gifteka.ui.feed.notifications.NotificationsReadIntentService
import biz.cylevik.gifteka.ui.settings.SettingsActivity
import biz.cylevik.gifteka.ui.settings.paypal.balance.BalanceActivity
import com.gifteka.R

class NotificationClickHandler(
    private val context: Context,
    private val router: FragmentNavigator,
    private val adapter: LoadMoreAdapter<Any>,
    private val presenter: NotificationsPresenter
) : (Int) -> Unit {

    /**
     * Types that open EventActivity on its default page; the when below tests this list first, so
     * a type listed here never reaches the later branches.
     */
    private val eventTypes = listOf(
        NotificationType.EVENT_APPROVED,
        NotificationType.EVENT_CANCELLED,
        NotificationType.EVENT_CREATED_FOR_YOU,
        NotificationType.EVENT_HAS_COME,
        NotificationType.EVENT_REJECTED,
        NotificationType.YOU_HAVE_INVITED_TO_EVENT,
        NotificationType.ACCOUNT_WAS_CREDITED_BY_EVENT,
        NotificationType.MONEY_BACK_FROM_EVENT,
        NotificationType.UPCOMING_EVENT
    )

    /**
     * Gift types open the same event screen, but on page one.
     */
    private val giftTypes = listOf(
        NotificationType.GIFT_WAS_ADDED,
        NotificationType.GIFT_WAS_REMOVED,
        NotificationType.GIFT_WAS_RESERVED,
        NotificationType.GIFT_WAS_UNRESERVED,
        NotificationType.MONEY_GIFT_WAS_ADDED,
        NotificationType.MONEY_GIFT_WAS_CANCELLED,
        NotificationType.YOU_GIFTED_MONEY
    )

    /**
     * Greeting, participant and message types below open the event on pages two, three and four
     * respectively.
     */
    private val greetingTypes = listOf(NotificationType.GREETING_WAS_ADDED)

    private val participantTypes = listOf(
        NotificationType.USER_LEFT_EVENT,
        NotificationType.USER_JOINED_TO_EVENT,
        NotificationType.NEW_PARTICIPANT_REQUEST
    )

    private val messageTypes = listOf(NotificationType.NEW_MESSAGE)

    /**
     * Contact types need no event; they only switch the navigator to the contacts tab.
     */
    private val contactTypes = listOf(
        NotificationType.NEW_CONTACT_REQUEST,
        NotificationType.CONTACT_ACCEPTED
    )

    /**
     * Money types need no event either and lead to the balance screen.
     */
    private val moneyTypes = listOf(
        NotificationType.ACCOUNT_WAS_CREDITED_BY_YOU,
        NotificationType.MONEY_WITHDRAWAL,
        NotificationType.FAILED_WITHDRAW
    )

    /**
     * Lets the handler serve as a plain (Int) -> Unit click callback; all the work happens in
     * onItemClick.
     */
    override fun invoke(position: Int) {
        onItemClick(position)
    }

    fun onItemClick(position: Int) {
        // Position indexes the adapter's items; an item that is not a Notification makes the click
        // do nothing, not even send a read mark.
        val notification = adapter.getItem(position) as? Notification

        if (notification != null) {
            // Marking read comes before the type check, so it happens even when the type matches
            // no list or a branch returns early for a missing event.
            markAsRead(notification)
            val type = notification.type

            // Lists are tried top to bottom and the first hit wins; a type found in none gets only
            // the read mark. Example: GIFT_WAS_RESERVED misses eventTypes, hits giftTypes, and
            // opens the event on page one, unless notification.event is null, in which case the
            // method returns after the read mark alone.
            when {
                eventTypes.contains(type) -> {
                    // Every event branch needs the notification's event; without it the click
                    // simply returns.
                    val event = notification.event ?: return
                    context.startActivity(
                        EventActivity.createIntentBuilder(context)
                            .withEvent(event)
                            .build()
                    )
                }
                giftTypes.contains(type) -> {
                    val event = notification.event ?: return
                    context.startActivity(
                        EventActivity.createIntentBuilder(context)
                            .withEvent(event)
                            .withPageOne()
                            .build()
                    )
                }
                greetingTypes.contains(type) -> {
                    val event = notification.event ?: return
                    context.startActivity(
                        EventActivity.createIntentBuilder(context)
                            .withEvent(event)
                            .withPageTwo()
                            .build()
                    )
                }
                participantTypes.contains(type) -> {
                    val event = notification.event ?: return
                    context.startActivity(
                        EventActivity.createIntentBuilder(context)
                            .withEvent(event)
                            .withPageThree()
                            .build()
                    )
                }
                messageTypes.contains(type) -> {
                    val event = notification.event ?: return
                    context.startActivity(
                        EventActivity.createIntentBuilder(context)
                            .withEvent(event)
                            .withPageFour()
                            .build()
                    )
                }
                contactTypes.contains(type) -> {
                    router.selectTab(R.id.nav_contacts, true)
                }
                moneyTypes.contains(type) -> {
                    // Settings is started first, without an animation, and Balance right after it,
                    // so with default launch behaviour Balance sits on top of Settings and Back
                    // leads to Settings.
                    context.startActivity(SettingsActivity.createIntent(context).apply {
                        flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                    })
                    context.startActivity(BalanceActivity.createDefaultIntent(context))
                }
            }
        }
    }

    private fun markAsRead(notification: Notification) {
        // The id travels as an intent extra under this key string; whatever reads the extra must
        // use the same string.
        val intent = Intent(context, NotificationsReadIntentService::class.java)
            .putExtra("com.gifteka.extra.EXTRA_NOTIFICATION_ID", notification.id)
        context.startService(intent)
    }
}
