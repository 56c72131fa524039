/*
 * Maps a list item to its user id, or to RecyclerView.NO_POSITION for items that are not users.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import biz.cylevik.gifteka.models.users.User

object UserIdSelector : (Any?) -> Int {

    override fun invoke(item: Any?): Int {
        return (item as? User)?.id ?: RecyclerView.NO_POSITION
    }
}
