/*
 * Draws article entries of a mixed feed. It claims Feed items of type ARTICLE and inflates a row
 * whose click reports the holder's current adapter position. Each row's header shows the app icon
 * and name and a formatted date, followed by the article's title, preview image and plain text.
 * Each holder gets a random placeholder pattern once, when it is created, so the pattern stays
 * with that holder across rebinds.
 */
package unnamed

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import biz.cylevik.gifteka.models.Feed
import biz.cylevik.gifteka.models.FeedTypes
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R

class NewsFeedAdapter(private val context: Context, val onItemClick: (Int) -> Unit)
    : BaseItemAdapter<Feed, Any, NewsFeedAdapter.ArticleViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val imageWidth: Int
    private val imageHeight: Int

    /**
     * The image size is read in pixels once and reused for every preview request.
     */
    init {
        val resources = context.resources
        imageWidth = resources.getDimensionPixelSize(R.dimen.news_item_image_width)
        imageHeight = resources.getDimensionPixelSize(R.dimen.news_item_image_height)

    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = createArticleViewHolder(parent)

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean {
        return item is Feed && item.feedType == FeedTypes.ARTICLE
    }

    fun createArticleViewHolder(parent: ViewGroup): ArticleViewHolder {
        val view = inflater.inflate(R.layout.item_feed_article, parent, false)
        val viewHolder = ArticleViewHolder(view)

        // The position is read when the click happens, so it stays correct after items are
        // inserted or removed.
        viewHolder.itemView.setOnClickAction { onItemClick(viewHolder.adapterPosition) }

        // Because this is set at creation rather than in bind, a recycled row shows the same
        // placeholder for whichever article it shows next.
        viewHolder.imageView.hierarchy.setPlaceholderImage(NewsUtils.randomPlaceholderRes())

        return viewHolder
    }

    override fun onBindViewHolder(holder: ArticleViewHolder, item: Feed) {
        val article = item.article

        // The header is identical for every article row, so it does not depend on the feed item.
        holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.im_news_gifteka))
        holder.titleView.text = context.getString(R.string.app_name)
        holder.dateView.text = NewsUtils.formatDate(item.feedDate)

        // A Feed without an article leaves the title, image URL and text as null.
        holder.subHeaderView.text = article?.title

        holder.imageView.loadUrlResized(article?.preview?.large, imageWidth, imageHeight)

        holder.textView.text = article?.plainText
    }

    class ArticleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = itemView.findViewById(R.id.ivIcon)
        private val pathView: ImageView = itemView.findViewById(R.id.ivPath)
        val titleView: TextView = itemView.findViewById(R.id.tvTitle)
        val dateView: TextView = itemView.findViewById(R.id.tvDate)
        val subHeaderView: TextView = itemView.findViewById(R.id.tvSubHeader)
        val imageView: SimpleDraweeView = itemView.findViewById(R.id.sdvImage)
        val textView: TextView = itemView.findViewById(R.id.tvText)
    }
}
