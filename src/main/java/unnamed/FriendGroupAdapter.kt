/*
 * Renders GroupItem rows inside a LoadMoreAdapter list with each group's localized title. Taps on
 * the row's status icon and on its title become GroupCallback calls that carry the row's adapter
 * position.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.gifteka.R

class FriendGroupAdapter(private val adapter: LoadMoreAdapter<Any>,
                         private val context: Context,
                         val callback: GroupCallback
                         ) : BaseItemAdapter<GroupItem, Any, FriendGroupAdapter.GroupViewHolder>(){

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean = item is GroupItem

    override fun onBindViewHolder(holder: GroupViewHolder, item: GroupItem) {
        holder.titleView.text = context.getString(item.groupType.stringId)
    }

    override fun createViewHolder(parent: ViewGroup): GroupViewHolder {
        val view = inflater.inflate(R.layout.item_add_participant_friend_group,parent,false)
        val holder = GroupViewHolder(view)

        // Listeners are attached once per holder at creation and read the holder's position only
        // when clicked, so they stay correct after the holder is rebound to another row.
        holder.statusIcon.setOnClickListener(StatusClickListener(DelayConfig.delay,holder,this))
        holder.titleView.setOnClickListener(TitleClickListener(DelayConfig.delay,holder,this))
        return holder
    }

    class GroupViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val statusIcon = itemView.findViewById<ImageView>(R.id.ivChangeStatus)
        val titleView = itemView.findViewById<TextView>(R.id.tvTitle)
    }

    /**
     * Both methods receive the tapped row's adapter position, read at the moment of the click.
     */
    interface GroupCallback{
        fun onStatusClicked(position: Int)
        fun onTitleClicked(position: Int)
    }

}
