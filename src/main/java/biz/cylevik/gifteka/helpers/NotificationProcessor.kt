/*
 * Turns a push payload into screen intents and hands them to every registered listener. handlePush
 * reads the numeric "type" field and maps it to a PushType. The group that type belongs to (event,
 * friendship, money or article) decides which activity intents are built from the payload's ids.
 * The listener list is shared state in this singleton, so a listener sees only the pushes that
 * arrive after it was added.
 */
package biz.cylevik.gifteka.helpers

import android.content.Intent
import android.util.Log

import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.ui.events.show.EventActivity
import biz.cylevik.gifteka.ui.feed.article.ArticleActivity
import biz.cylevik.gifteka.ui.profile.other.OtherUserProfileActivity
import biz.cylevik.gifteka.ui.settings.SettingsActivity
import biz.cylevik.gifteka.ui.settings.paypal.balance.BalanceActivity

import org.json.JSONObject

object NotificationProcessor {
    private val TAG = NotificationProcessor::class.java.simpleName
    /**
     * Listeners are kept in registration order and duplicates are allowed, so a listener added
     * twice is notified twice, and one removeListener call drops only one of those entries.
     */
    private val listeners = mutableListOf<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun handlePush(data: JSONObject?, source: String?) {

        // Stays null when data is null, and listeners then receive null, which tells them the push
        // carried no payload.
        var intents: ArrayList<Intent>? = null

        if (data != null) {
            // getInt throws JSONException when "type" is missing or not numeric, so such a payload
            // never reaches the listeners.
            val typeIndex = data.getInt("type")

            // Unknown push types are only logged; listeners are not notified
            if (!PushType.types.contains(typeIndex)) {
                Log.d(TAG, "Unknown push type: $typeIndex")
                return
            }

            // For a grouped type, the list is delivered even when it stays empty because the
            // expected id is absent.
            intents = ArrayList()
            val type = PushType.fromId(typeIndex)

            val context = MainApp.instance

            when (type) {
                in PushType.eventTypes -> {
                    // optInt returns -1 when eventId is absent, so -1 means no event and nothing
                    // is added. For example, {"type":3,"eventId":42} maps to EventComplete and
                    // yields one EventActivity intent for 42.
                    val eventId = data.optInt("eventId", -1)
                    if (eventId != -1) {
                        intents.add(
                            EventActivity.createIntentBuilder(context)
                                .withEventId(eventId)
                                .build()
                        )
                    }
                }
                in PushType.friendshipTypes -> {
                    val userId = data.optInt("userId", -1)

                    if (userId != -1) {
                        intents.add(
                            OtherUserProfileActivity.createIntent(
                                context,
                                userId
                            )
                        )
                    }
                }
                in PushType.moneyTypes -> {
                    // Money pushes need no id. They always yield two intents, settings first and
                    // balance second, and listeners receive them in that order.
                    val accountsIntent = SettingsActivity.createIntent(context)

                    val balanceIntent = BalanceActivity.createDefaultIntent(context)

                    intents.add(accountsIntent)
                    intents.add(balanceIntent)
                }
                in PushType.articleTypes -> {
                    // The id is read as a long, and -1L marks a missing article id.
                    val articleId = data.optLong("articleId", -1)

                    if (articleId != -1L) {
                        intents.add(
                            ArticleActivity.createIntentForId(
                                context,
                                articleId
                            )
                        )
                    }

                }
                else -> return
            }
        }

        // Listeners are called in registration order, once for each push that passes the type
        // check.
        for (i in 0 until listeners.size) {
            listeners[i].onIntentsReady(intents, source)
        }
    }

    interface Listener {
        /**
         * intents is null only when the push had no data; otherwise it holds the built intents in
         * the order they were added.
         */
        fun onIntentsReady(intents: List<Intent>?, source: String?)
    }


    enum class PushType(val id: Int) {
        EventRecipient(0),
        EventOwnerReject(1),
        EventInviteUsers(2),
        EventComplete(3),
        EventOwnerActive(4),
        EventRequest(5),
        EventNewChatMessage(6),
        FriendshipRequest(7),
        FriendshipConfirmation(8),
        MoneyСharge(9),
        MoneyGiftOut(10),
        MoneyWithdraw(11),
        MoneyFunded(12),
        MoneyRefunded(13),
        NewGreetingAdded(14),
        EventCancelled(15),
        EventGiftReserved(16),
        EventGiftAdded(17),
        EventUserLeft(18),
        EventGiftUnreserved(19),
        EventUserJoined(20),
        EventGiftMoneyCheapedIn(21),
        EventGiftMoneyCheapedOut(22),
        EventUpcoming(23),
        UserBirthdayComing(24),
        NewArticle(25),
        ;

        companion object {

            /**
             * Holds every declared id, computed once on first use; handlePush checks membership
             * here before calling fromId.
             */
            val types: List<Int> by lazy {
                values().map { it.id }
            }

            /**
             * Searches the values one by one and returns null when no entry has the id.
             */
            fun fromId(id: Int) = values().find {
                it.id == id
            }

            /**
             * The four group lists pick the branch handlePush takes, and together they place each
             * id from 0 to 25 in exactly one group. A type left out of all of them makes
             * handlePush return without notifying anyone.
             */
            val eventTypes = listOf(
                EventRecipient,
                EventOwnerReject,
                EventInviteUsers,
                EventComplete,
                EventOwnerActive,
                EventRequest,
                EventNewChatMessage,
                NewGreetingAdded,
                EventCancelled,
                EventGiftReserved,
                EventGiftAdded,
                EventUserLeft,
                EventGiftUnreserved,
                EventUserJoined,
                EventGiftMoneyCheapedIn,
                EventGiftMoneyCheapedOut,
                EventUpcoming,
            )

            val friendshipTypes = listOf(
                FriendshipRequest,
                FriendshipConfirmation,
                UserBirthdayComing
            )

            val moneyTypes = listOf(
                MoneyGiftOut,
                MoneyСharge,
                MoneyWithdraw,
                MoneyFunded,
                MoneyRefunded
                )


            val articleTypes = listOf(
                NewArticle
            )
        }
    }
}
