/*
 * Builds and drives one round, toggleable bubble for a DefaultPreference inside a parent
 * ViewGroup. inflateView must run first, because it sets every lateinit field: it inflates the
 * layout, fills in the title and image, works out a checked and an unchecked pixel size, and
 * applies the starting checked state. It then defers placement to a one-shot global layout
 * listener, which sets margins from the parent's measured size. A debounced click flips isChecked,
 * resizes the view, shows or hides the image and only then notifies the PreferenceToggleListener.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import biz.cylevik.gifteka.models.defaults.DefaultPreference
import com.gifteka.R

class DefaultPreferenceItem(
    val defaultPreference: DefaultPreference,
    val callback: PreferenceToggleListener,
    private val initialChecked: Boolean = false
) {

    companion object {

        private val TAG = DefaultPreferenceItem::class.java.simpleName
    }

    class GlobalLayoutPositioner(
        private val view: View,
        private val item: DefaultPreferenceItem,
        private val parent: ViewGroup
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // The listener is removed before positioning, because setPosition assigns new layout
            // params and so triggers another layout pass. Without the removal, the margins would
            // be recomputed on every later pass.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            item.setPosition(parent)
        }
    }

    class PreferenceClickListener(
        private val delay: Long,
        private val item: DefaultPreferenceItem
    ) : View.OnClickListener {

        /**
         * This flag belongs to one listener instance. It ignores further taps until the delayed
         * runnable posted on the tapped view re-enables it.
         */
        private var clickEnabled = true

        override fun onClick(v: View) {
            if (clickEnabled) {
                clickEnabled = false

                // The order matters: flip, resize, then notify. The callback reads isChecked and
                // must see the new value.
                item.isChecked = !item.isChecked
                item.updateCheckedState()
                item.callback.onPreferenceToggled(item)
                // reenable click after delay
                v.postDelayed({ clickEnabled = true }, delay)
            }
        }
    }

    var isChecked: Boolean = false
    private lateinit var parent: ViewGroup
    private lateinit var view: View
    private lateinit var imageView: ImageView
    private lateinit var tvTitle: TextView
    private var uncheckedSize: Int = 0
    private var checkedSize: Int = 0
    private lateinit var uncheckedBackground: Drawable
    private lateinit var checkedBackground: Drawable

    interface PreferenceToggleListener {
        fun onPreferenceToggled(defaultPreference: DefaultPreferenceItem)
    }

    fun inflateView(parent: ViewGroup): View {
        // Each inflation resets isChecked from the constructor value, so a rebuilt bubble starts
        // from initialChecked and not from the old view's state.
        isChecked = initialChecked
        this.parent = parent
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_default_like, parent, false)
        this.view = view

        tvTitle = view.findViewById(R.id.tvTitle)
        imageView = view.findViewById(R.id.imageView)

        tvTitle.text = context.getString(context.getStringId(defaultPreference.titleResName))
        imageView.setImageDrawable(
            ContextCompat.getDrawable(context, context.getDrawableId(defaultPreference.checkedImageName))
        )

        checkedSize = defaultPreference.sizeInDp.dpToPx()
        // The unchecked size is a fraction of the checked size. For example, a checked size of 120
        // px with a scale of 0.5 gives round(60.0) = 60 px.
        uncheckedSize = Math.round(checkedSize * defaultPreference.scale)

        checkedBackground = createCircleDrawable(checkedSize, defaultPreference.color)
        uncheckedBackground = createCircleDrawable(uncheckedSize, defaultPreference.color)
        Log.d(TAG, "name = ${defaultPreference.titleResName}  checkedSize = $checkedSize  uncheckedSize = $uncheckedSize")

        view.setBackground(uncheckedBackground)
        updateCheckedState()

        // Margins are fractions of the parent's size, which is not measured until a layout pass,
        // so positioning waits for the first global layout.
        view.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutPositioner(view, this, parent))

        view.setOnClickListener(PreferenceClickListener(DelayConfig.delay, this))

        return view
    }

    private fun setSize(size: Int) {
        val params = view.layoutParams
        params.height = size
        params.width = size
        view.layoutParams = params
        // The parent is asked to lay out again so that the siblings are rearranged around the new
        // size.
        parent.requestLayout()
    }

    /**
     * The cast throws ClassCastException unless the parent produced MarginLayoutParams. For
     * example, a parent height of 1000 px with a relativeTopMargin of 0.25 gives a topMargin of
     * 250.
     */
    private fun setPosition(parent: ViewGroup) {
        Log.d(TAG, "setPosition:: parent.height = ${parent.height}  parent.width = ${parent.width}")
        (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = Math.round(parent.height * defaultPreference.relativeTopMargin)
            leftMargin = Math.round(parent.width * defaultPreference.relativeLeftMargin)
            view.layoutParams = this
        }
    }

    fun updateCheckedState() {
        if (isChecked) {
            setSize(checkedSize)
            imageView.visibility = View.VISIBLE
        } else {
            setSize(uncheckedSize)
            imageView.visibility = View.GONE
        }
    }

    /**
     * The size becomes the drawable's intrinsic size. Color.parseColor throws
     * IllegalArgumentException for a color string it cannot parse.
     */
    private fun createCircleDrawable(size: Int, color: String): Drawable {

        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setSize(size, size)
            setColor(Color.parseColor(color))
        }
    }
}
