/*
 * Rx mapping step that writes a new feed count to SettingsStore and wraps it in a
 * NotificationCount. FeedCounter.getSavedCount reads the same key back.
 */
package unnamed

import rx.functions.Func1

object FeedCountSaver : Func1<Int, NotificationCount> {

    override fun call(count: Int): NotificationCount {
        return saveCount(count)
    }

    fun saveCount(count: Int): NotificationCount {
        SettingsStore.editor.putInt("com.gifteka.feed.notifications.CUR_VALUE", count).apply()
        return NotificationCount(count)
    }
}
