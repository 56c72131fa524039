/*
 * Reports a tap on a whole participant row as the User at the row's current position, then ignores
 * taps until the delay passes.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View

import biz.cylevik.gifteka.models.users.User

class ItemClickListener(private val delay : Long,
                        private val participants: ParticipantsAdapter,
                        private val holder: ParticipantsAdapter.UserViewHolder
                        ) : View.OnClickListener {

    private var clickable = true

    override fun onClick(v: View) {
        // A row without an adapter position is ignored and leaves the flag untouched.
        if (clickable && holder.adapterPosition != RecyclerView.NO_POSITION) {
            clickable = false
            val user = participants.adapter.items[holder.adapterPosition] as User
            participants.callback.onUserClicked(user)
            v.postDelayed({clickable = true}, delay)
        }

    }
}
