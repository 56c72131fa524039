/*
 * Shows greetings that carry no attached content as rows with the creator's avatar, full name, a
 * localized date, the text and an optional menu button. isForViewType claims only such greetings.
 * createViewHolder goes through the open createGreetingHolder, so subclasses can supply richer
 * layouts. onBindViewHolder fills the shared GreetingViewHolder fields, so subclasses can call it
 * before binding their own views. The mutable event is read on every bind, so assigning a new one
 * changes menu visibility from the next bind onward.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import biz.cylevik.gifteka.models.Greeting
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.models.event.EventStatus
import biz.cylevik.gifteka.ui.events.show.AccessLevel
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

open class GreetingAdapter constructor(
        val context: Context,
        var event: Event) : BaseItemAdapter<Greeting, Any, GreetingAdapter.GreetingViewHolder>() {

    /**
     * Lazy, so the dimension is looked up on the first bind and then cached.
     */
    private val avatarSizeLazy = lazy {
        context.resources.getDimensionPixelSize(R.dimen.event_show_greeting_item_user_avatar_size)
    }
    private val inflater = LayoutInflater.from(context)
    /**
     * Read once at construction, so a later change of the current user isn't seen by this adapter.
     */
    private val currentUserId: Int? = AuthManager.getCurrentUser()?.id

    private val avatarSize: Int
        get() = avatarSizeLazy.value

    override fun createViewHolder(group: ViewGroup): RecyclerView.ViewHolder = createGreetingHolder(group)

    /**
     * A null contentType marks a plain greeting; the image and video subclasses match IMAGE and
     * VIDEO instead.
     */
    override fun isForViewType(item: Any, items: List<Any>, i: Int): Boolean {
        return item is Greeting &&
                item.contentType == null
    }

    open fun createGreetingHolder(parent: ViewGroup): GreetingViewHolder {
        val view = inflater.inflate(R.layout.item_greeting_without_content, parent, false)
        return GreetingViewHolder(view)
    }

    override fun onBindViewHolder(holder: GreetingViewHolder, item: Greeting) {
        val user = item.creator

        // Width and height both use avatarSize, so the avatar is loaded square.
        holder.avatarView.loadUrlResized(user?.photo?.large, avatarSize, avatarSize)
        holder.userNameView.text = user?.getFullName()
        // The date is converted to a zone first, then formatted by the device locale with a LONG
        // date part and a SHORT time part.
        holder.dateView.text = DateFormatting.parseToZone(item.date)
                .format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG, FormatStyle.SHORT))
        val isCreator = item.creator?.id == currentUserId
        // Archived events always hide the menu. Otherwise it shows for the greeting's creator or
        // when access resolves to FULL. For example, a non-creator with FULL access on an active
        // event sees it.
        holder.menuButton.visibility = if (event.status != EventStatus.ARCHIVED &&
                (isCreator || event.resolveAccessLevel() == AccessLevel.FULL)) View.VISIBLE else View.GONE
        holder.textView.text = item.text
    }

    /**
     * Open so the image and video holders can add views; each view is looked up once, when the
     * holder is created.
     */
    open class GreetingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: SimpleDraweeView = itemView.findViewById(R.id.sdvAvatar)
        val userNameView: TextView = itemView.findViewById(R.id.tvUserName)
        val dateView: TextView = itemView.findViewById(R.id.tvDate)
        val textView: TextView = itemView.findViewById(R.id.tvText)
        val menuButton: ImageView = itemView.findViewById(R.id.ivMenu)
    }
}
