/*
 * Keeps the badge event invites in memory, mirrored to SettingsStore under one key, and pushes
 * each new list to eventInvitesData subscribers. The init block loads the saved list once, when
 * the object is first used. setEventInvites replaces memory and storage, then posts the list;
 * clearEventInvites empties both but posts nothing.
 */
package unnamed

import biz.cylevik.gifteka.models.event.EventInvite
import com.google.gson.reflect.TypeToken

object BadgeEventInvitesCache {

    val eventInvitesData = RxBus<List<EventInvite>>()

    private val cachedEventInvites = mutableListOf<EventInvite>()

    init {
        SettingsStore.getObject<MutableList<EventInvite>>("BADGES_EVENT_INVITES", EventInvitesWildcardTypeToken().type)?.let {
            cachedEventInvites.addAll(it)
        }
    }

    private class EventInvitesTypeToken : TypeToken<MutableList<EventInvite>>()

    private class EventInvitesWildcardTypeToken : TypeToken<List<EventInvite>>()

    fun hasEventInvites(): Boolean = cachedEventInvites.isNotEmpty()

    fun setEventInvites(eventInvites: List<EventInvite>) {
        cachedEventInvites.clear()
        cachedEventInvites.addAll(eventInvites)
        SettingsStore.putObject("BADGES_EVENT_INVITES", eventInvites, EventInvitesWildcardTypeToken().type)
        eventInvitesData.post(eventInvites)
    }

    fun clearEventInvites() {
        cachedEventInvites.clear()
        // The key is overwritten with an empty list rather than removed, so the next load restores
        // nothing.
        SettingsStore.putObject("BADGES_EVENT_INVITES", cachedEventInvites, EventInvitesTypeToken().type)
    }
}
