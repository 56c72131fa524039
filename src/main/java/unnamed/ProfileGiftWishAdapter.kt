/*
 * Renders GiftWish rows inside a list of mixed item types. isForViewType claims them, and
 * createViewHolder inflates item_gift and sets the click handler and the optional icon once per
 * holder. onBindViewHolder fills photo, title, description and visibility text. Clicks report only
 * the adapter position to callback.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import biz.cylevik.gifteka.models.preferences.GiftWish

import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class ProfileGiftWishAdapter(private val showIcon: Boolean, context: Context, val callback: OnItemClickListener) : BaseItemAdapter<GiftWish, Any, ProfileGiftWishAdapter.GiftWishViewHolder>() {

    /**
     * Inflater and placeholder text are resolved once from the constructor's context.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private val noDescription: String = context.getString(R.string.wishes_gifts_no_description)


    /**
     * Claims only GiftWish items, so other item types in the same list go to other adapters.
     */
    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is GiftWish
    }

    override fun createViewHolder(parent: ViewGroup): GiftWishViewHolder {
        val view = inflater.inflate(R.layout.item_gift, parent, false)
        val holder = GiftWishViewHolder(view)

        // adapterPosition is read at click time, so it stays right after items move. It can be
        // RecyclerView.NO_POSITION (-1) while a layout change is pending.
        holder.itemView.setOnClickListener { callback.onItemClick(holder.adapterPosition) }

        // showIcon is fixed for the adapter's lifetime, so the icon is set once per holder here
        // rather than on every bind.
        if (showIcon) {
            // The icon drawable is taken from the parent's context.
            setLeftDrawable(holder.visibility, getDrawable(R.drawable.ic_profile, parent.context))
            holder.visibility.visibility = View.VISIBLE
        } else {
            // GONE removes the text's space, although onBindViewHolder still sets its text.
            holder.visibility.visibility = View.GONE
        }

        return holder
    }

    override fun onBindViewHolder(holder: GiftWishViewHolder, item: GiftWish) {
        // The image may be absent; only the middle size is shown.
        holder.photo.setImageURI(item.image?.middle)
        // A null description falls back to a placeholder text.
        holder.description.text = item.description ?: noDescription
        holder.title.text = item.title

        // Rebuilt from the item's visibility value on every bind.
        holder.visibility.text = GiftWish.constructVisibilitiesText(item.visibility)
    }

    /**
     * Gets only a position; no item or view is passed.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Each view is looked up once per holder; an id absent from item_gift throws when the holder
     * is built, since the properties are non-null.
     */
    class GiftWishViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photo: SimpleDraweeView = itemView.findViewById(R.id.sdvPhoto)
        val title: TextView = itemView.findViewById(R.id.tvTitle)
        val description: TextView = itemView.findViewById(R.id.tvDescription)
        val visibility: TextView = itemView.findViewById(R.id.tvVisibility)
    }
}
