/*
 * Notification bell widget that inflates its bell icon and counter badge into itself. While
 * setCount receives a positive number, it shows the badge and swings the bell; otherwise it hides
 * the badge and stops the swing. The swing is one lazily built RotateAnimation per view. An
 * animating flag, updated by that animation's start and end callbacks, keeps repeated positive
 * counts from restarting it.
 */
package biz.cylevik.gifteka.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.gifteka.R
import unnamed.getDrawable

class BellView : FrameLayout {

    companion object {
        private val tag = BellView::class.java.simpleName

        /**
         * These values are shared by every BellView, and each instance reads them once, when its
         * animation is first built.
         */
        private var rotationStart = -30f
        private var rotationEnd = 30f
    }

    private lateinit var bellImage: ImageView
    private lateinit var counterText: TextView
    private lateinit var counterContainer: ViewGroup
    private var animating: Boolean = false

    private val bellViewSize: Int by lazy {
        context.resources.getDimensionPixelSize(R.dimen.bell_view_size)
    }

    private val vectorInvitesBadge: Drawable by lazy {
        getDrawable(R.drawable.ic_im_events_invites_badge, context)
    }

    // Swings the bell back and forth around its top center
    private val animation: RotateAnimation by lazy {
        // The pivot is in absolute pixels: with a bell_view_size of 48px it sits at (24, 0), the
        // top center. The bell swings from -30 to 30 degrees and back, 600 ms each way, without
        // end.
        RotateAnimation(rotationStart, rotationEnd, (bellViewSize / 2).toFloat(), 0f)
                .apply {
                    repeatMode = Animation.REVERSE
                    repeatCount = Animation.INFINITE
                    interpolator = LinearInterpolator()
                    duration = 600
                }
    }

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initViews()
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this FrameLayout,
     * so the findViewById lookups below find them. Every constructor calls this method.
     */
    private fun initViews() {
        FrameLayout.inflate(context, R.layout.bell_view, this)
        bellImage = findViewById(R.id.ivBell)
        counterText = findViewById(R.id.tvCounter)
        counterContainer = findViewById(R.id.vgCounter)
        counterContainer.setBackground(vectorInvitesBadge)
    }

    /**
     * The text is updated even for zero or negative counts, but in those cases the badge is
     * hidden.
     */
    fun setCount(count: Int) {
        counterText.text = count.toString()
        if (count > 0) {
            counterContainer.visibility = View.VISIBLE
            if (!animating) {
                startAnimation()
            }
        } else {
            counterContainer.visibility = View.GONE
            stopAnimation()
        }
    }

    private fun startAnimation() {
        // This replaces any listener set by an earlier start.
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                Log.d(BellView.tag, "onAnimationEnd")
                animating = false
            }

            override fun onAnimationStart(animation: Animation?) {
                Log.d(BellView.tag, "onAnimationStart")
                animating = true
            }
        })
        bellImage.startAnimation(animation)
    }

    private fun stopAnimation() {
        // The animating flag goes back to false only through the listener's onAnimationEnd.
        bellImage.clearAnimation()
    }
}
