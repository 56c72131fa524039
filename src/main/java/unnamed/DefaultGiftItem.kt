/*
 * Builds and drives one selectable gift tile inside a parent ViewGroup. createView inflates the
 * layout, loads the drawable named by the gift, sizes the image and shadow, applies the initial
 * state and registers two listeners. The tile's look comes from the public checked flag:
 * animateState scales the image, fades the shadow oval and shows or hides the check icon. A
 * one-shot layout listener places the tile by fractions of the parent's measured size, and a
 * debounced click listener toggles checked, animates and notifies the Listener. createView must
 * run before any other method, because it initializes every lateinit view.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.support.v4.content.ContextCompat
import biz.cylevik.gifteka.models.defaults.DefaultGift
import com.gifteka.R
import kotlin.math.roundToInt

class DefaultGiftItem(val gift: DefaultGift, val callback: Listener) {

    companion object {
        private val TAG = DefaultGiftItem::class.java.simpleName
    }

    interface Listener {
        fun onItemClicked(item: DefaultGiftItem)
    }

    private lateinit var parentView: ViewGroup
    private lateinit var view: View
    private lateinit var imageView: ImageView
    private lateinit var shadowView: View
    private lateinit var checkView: ImageView
    private lateinit var titleView: TextView
    private lateinit var shadowContainer: ViewGroup
    /**
     * Public and mutable; animateState reads it to choose the visual state, and GiftClickListener
     * flips it before animating.
     */
    var checked = false
    /**
     * Pixel values computed in createView from the gift's dp sizes; checkedSize also sets the size
     * of the shadow oval.
     */
    private var checkedSize = 0
    private var uncheckedSize = 0

    fun createView(parent: ViewGroup): View {
        parentView = parent
        val viewHolder = parent.context

        // Inflated with attachToRoot false, so parent only supplies layout params and the caller
        // adds the returned view.
        view = LayoutInflater.from(viewHolder).inflate(
            R.layout.item_default_gift, parent, false
        )
        imageView = view.findViewById(R.id.ivGiftPhoto)
        shadowView = view.findViewById(R.id.shadowView)
        checkView = view.findViewById(R.id.ivCheck)
        titleView = view.findViewById(R.id.tvTitle)
        shadowContainer = view.findViewById(R.id.vgShadowContainer)

        titleView.text = gift.title
        checkedSize = gift.checkedSizeInDp.dpToPx()
        uncheckedSize = gift.uncheckedSizeInDp.dpToPx()
        Log.d(
            TAG,
            "name = ${gift.title}  parent.height = ${parent.height}  parent.width = ${parent.width}   checkedSize in dp = ${checkedSize}"
        )

        // Resolves a drawable by the resource name stored in gift.image, looked up in the app's
        // own package.
        val resId = viewHolder.resources.getIdentifier(gift.image, "drawable", viewHolder.packageName)
        imageView.setImageDrawable(ContextCompat.getDrawable(viewHolder, resId))
        shadowView.background = createShadowDrawable(checkedSize)
        // The image box gets the unchecked size, and animateState(false) then applies the resting
        // scale with zero duration, so the tile first appears without animation.
        setImageSize(uncheckedSize)
        animateState(false)

        // Parent width and height are only known after layout, so positioning waits for
        // PositionListener.
        view.viewTreeObserver.addOnGlobalLayoutListener(
            PositionListener(
                view,
                this,
                parent
            )
        )
        // DelayConfig.delay is the lockout in milliseconds before the tile accepts another click.
        view.setOnClickListener(
            GiftClickListener(
                DelayConfig.delay,
                this
            )
        )

        return view
    }

    private fun setImageSize(sideSize: Int) {
        val layoutParams = imageView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = sideSize
        layoutParams.height = sideSize
        imageView.layoutParams = layoutParams
        parentView.requestLayout()
    }

    private fun updatePosition(parent: ViewGroup) {
        Log.d(TAG, "setPosition:: parent.height = ${parent.height}  parent.width = ${parent.width}")
        // Margins are fractions of the parent size, e.g. parent height 1000 px and
        // relativeTopMargin 0.25 give topMargin 250. The cast expects the parent to supply margin
        // layout params, and reassigning layoutParams makes the new margins take effect.
        view.layoutParams = view.layoutParams.also { lp ->
            lp as ViewGroup.MarginLayoutParams
            lp.topMargin = (parent.height * gift.relativeTopMargin).roundToInt()
            lp.leftMargin = (parent.width * gift.relativeLeftMargin).roundToInt()
        }
    }

    /**
     * Checked scales the image to 1 and fades the shadow to alpha 0.5 after a 100 ms delay;
     * unchecked scales the image to gift.scale() and hides the shadow at once. The check icon's
     * visibility changes immediately in both cases, and animate false sets zero duration so the
     * state applies instantly.
     */
    fun animateState(animate: Boolean = true) {
        val ivPhotoAnimator = imageView.animate()
        val ovTransparentAnimator = shadowView.animate()

        if (checked) {
            ivPhotoAnimator
                .scaleX(1f)
                .scaleY(1f)

            ovTransparentAnimator
                .setStartDelay(100)
                .alpha(0.5f)

            checkView.visibility = View.VISIBLE
        } else {
            val scale = gift.scale()
            ivPhotoAnimator
                .scaleX(scale)
                .scaleY(scale)

            ovTransparentAnimator
                .setStartDelay(0)
                .alpha(0f)

            checkView.visibility = View.GONE
        }

        if (animate) {
            ivPhotoAnimator.duration = 200
            ovTransparentAnimator.duration = 200
        } else {
            ivPhotoAnimator.duration = 0
            ovTransparentAnimator.duration = 0
        }
        ivPhotoAnimator.start()
        ovTransparentAnimator.start()
    }

    private fun createShadowDrawable(paddingPx: Int): Drawable {
        return buildShadowDrawable(paddingPx)
    }

    private fun buildShadowDrawable(paddingPx: Int): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            // setSize gives the oval an intrinsic size of paddingPx by paddingPx; createView
            // passes checkedSize, so the shadow matches the checked image size.
            setSize(paddingPx, paddingPx)
            setColor(ContextCompat.getColor(view.context, R.color.wizard_shadow))

        }
    }

    //класс, который помогает избежать быстрых повторных кликов
    class GiftClickListener(private val clickTime: Long, private val item: DefaultGiftItem) :
        View.OnClickListener {

        /**
         * Cleared on each accepted click and set again clickTime ms later through the view's
         * message queue; clicks in that window are ignored.
         */
        private var clickable: Boolean = true

        override fun onClick(v: View) {
            if (clickable) {
                clickable = false
                // Flipped before animateState and the callback, so both see the new value.
                item.checked = !item.checked
                item.animateState()
                item.callback.onItemClicked(item)
                v.postDelayed({
                    clickable = true
                }, clickTime)
            }
        }
    }

    class PositionListener(
        private val view: View,
        private val item: DefaultGiftItem,
        private val parent: ViewGroup
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Removed first, so the margins are set on the first layout pass only and not on later
            // ones.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            item.updatePosition(parent)
        }
    }
}
