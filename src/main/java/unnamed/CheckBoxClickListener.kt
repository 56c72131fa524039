/*
 * Handles taps on a participant row's checkbox area by flipping the user's selection in
 * ParticipantsAdapter, marking the user as loading, redrawing the row and reporting the change
 * through the adapter's callback. A clickable flag drops further taps until a delayed post turns
 * it back on, so a quick burst of taps gives one toggle.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View

import biz.cylevik.gifteka.models.event.EventUserType
import biz.cylevik.gifteka.models.users.User

class CheckBoxClickListener(private val delay : Long,
                            private val participants: ParticipantsAdapter,
                            private val holder: ParticipantsAdapter.UserViewHolder
                            ) : View.OnClickListener{

    private var clickable = true

    override fun onClick(view: View) {
        if (clickable && holder.adapterPosition != RecyclerView.NO_POSITION){
            // The flag is cleared even when the user turns out to be locked below; only the
            // delayed post restores it.
            clickable =false
            val user = participants.adapter.items[holder.adapterPosition] as User
            val userEventType = user.eventRelation?.participantType

            //нельзя выбирать и убирать владельца события и выбранного получателя подарков
            //  в списке участников
            if (!participants.isLoading(user.id) &&
                    userEventType!= EventUserType.OWNER &&
                    userEventType!= EventUserType.RECIPIENT){

                user.let {
                    val isSelected = participants.isSelected(it)
                    // The new value is the inverse of isSelected, which also counts the user's
                    // invited, participated and requested flags, not just this map.
                    participants.selectedUsers.put(it.id, !isSelected)
                    Log.d(ParticipantsAdapter.getTag(), "set user ${it.id}  isSelected to ${participants.selectedUsers[it.id]}")

                    // The user stays loading until ParticipantsAdapter.clearLoading is called;
                    // this blocks further toggles here and shows the progress bar on bind.
                    participants.loadingUsers.put(it.id, true)
                    Log.d(ParticipantsAdapter.getTag(), "curLoadingItems position = ${holder.adapterPosition}  userId = ${it.id}  set to true")

                    participants.adapter.notifyItemChanged(holder.adapterPosition, it)
                    participants.callback.onUserSelectionChanged(it, !isSelected)
                }
            }

            view.postDelayed({clickable = true}, delay)

        }
    }

}
