/*
 * Builds and manages one friend bubble placed inside a parent group. createView inflates the
 * layout, sizes the avatar and places the view using margins that scale with the parent's size. If
 * the parent has not been measured yet, the item waits for the parent's first global layout pass
 * before setting the margins. A click flips isChecked, runs the scale and shadow animation and
 * reports the item to the Callback. createView must run before any other member, since they all
 * use views it assigns.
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
import biz.cylevik.gifteka.models.defaults.FBFriend
import com.facebook.drawee.view.SimpleDraweeView
import com.gifteka.R
import android.support.v4.content.ContextCompat

/**
 * Holds all information for displaying and interaction with FB Friend on App Introduction
 */
class FbFriendItem(val fbFriend: FBFriend, val callback: Callback) : ViewTreeObserver.OnGlobalLayoutListener {
    companion object {
        private val TAG = FbFriendItem::class.java.simpleName
    }

    /**
     * Changing this directly does not update the view; animateCheck reads it to choose the checked
     * or unchecked look.
     */
    var isChecked: Boolean = false

    private lateinit var view: View
    private var uncheckedSize: Int = 0
    private var checkedSize: Int = 0
    /**
     * Set by updateMargins. The layout listener is never removed, so this flag makes later layout
     * passes do nothing.
     */
    private var layoutDone: Boolean = false

    private lateinit var titleView: TextView
    private lateinit var avatar: SimpleDraweeView
    private lateinit var shadowView: View
    private lateinit var checkView: ImageView
    private lateinit var shadowContainer: ViewGroup
    private lateinit var parent: ViewGroup

    fun createView(parent: ViewGroup): View {
        Log.d(TAG, "inflate")
        this.parent = parent
        view = LayoutInflater.from(parent.context).inflate(R.layout.item_apptour_fb_friend, parent, false)
        avatar = view.findViewById(R.id.sdvAvatar)
        shadowView = view.findViewById(R.id.shadowView)
        checkView = view.findViewById(R.id.ivCheck)
        titleView = view.findViewById(R.id.tvTitle)
        shadowContainer = view.findViewById(R.id.vgShadowContainer)

        titleView.text = fbFriend.user.firstName
        // Both sizes are stored in pixels; only checkedSize is used for sizing below.
        checkedSize = fbFriend.sizeCheckedInDp.dpToPx()
        uncheckedSize = fbFriend.sizeUncheckedInDp.dpToPx()


        Log.d(TAG, "name = " + fbFriend.user.getFullName() + "  parent.height = " + parent.height + "  parent.width = " + parent.width + "  checkedSize = " + checkedSize + " ")

        val photo = fbFriend.user.photo
        avatar.setImageURI(photo?.middle)
        val delay = DelayConfig.delay
        view.setOnClickListener(ToggleClickListener(delay))

        shadowView.background = shadowDrawable(checkedSize)
        // The avatar is always laid out at the checked size; the unchecked look comes from scaling
        // it in animateCheck.
        setAvatarSize(checkedSize)
        // Applies the starting (unchecked) state with the short 50 ms duration instead of a
        // visible 200 ms animation.
        animateCheck(false)

        // A width of 0 means the parent has not been laid out yet, so the margins would come out
        // as 0.
        if (parent.width == 0) {
            parent.viewTreeObserver.addOnGlobalLayoutListener(this)
        } else {
            updateMargins(parent)
        }
        return view
    }

    override fun onGlobalLayout() {
        if (!layoutDone) {
            Log.d(TAG, "onGlobalLayout:: parent.height = " + parent.height + "  parent.width = " + parent.width)
            updateMargins(parent)
        }
    }

    private fun setAvatarSize(width: Int) {
        val params = avatar.layoutParams as RelativeLayout.LayoutParams
        params.width = width
        params.height = width
        avatar.layoutParams = params
        parent.requestLayout()
    }

    private fun updateMargins(group: ViewGroup) {
        layoutDone = true
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        // Margins are fractions of the parent, e.g. a parent height of 1000 px with
        // relativeTopMargin 0.25 gives a 250 px top margin.
        params.topMargin = Math.round(group.height * fbFriend.relativeTopMargin)
        params.leftMargin = Math.round(group.width * fbFriend.relativeLeftMargin)
        view.layoutParams = params
    }

    fun animateCheck(animate: Boolean = true) {
        val avatarAnimator = avatar.animate()
        val shadowAnimator = shadowView.animate()
        if (isChecked) {
            avatarAnimator.scaleX(1.0f).scaleY(1.0f)
            // The 100 ms start delay makes the shadow appear after the avatar starts growing back
            // to full size.
            shadowAnimator.setStartDelay(100).alpha(0.5f)

            checkView.visibility = View.VISIBLE
        } else {
            avatarAnimator.scaleX(fbFriend.scale()).scaleY(fbFriend.scale())
            // The delay is reset to 0 because ViewPropertyAnimator settings from an earlier call
            // could still apply.
            shadowAnimator.setStartDelay(0).alpha(0.0f)

            checkView.visibility = View.GONE
        }

        if (animate) {
            avatarAnimator.duration = 200
            shadowAnimator.duration = 200
        } else {
            avatarAnimator.duration = 50
            shadowAnimator.duration = 50
        }

        avatarAnimator.start()
        shadowAnimator.start()
    }

    private fun shadowDrawable(size: Int): Drawable {
        return createShadowDrawable(size)
    }

    private fun createShadowDrawable(size: Int): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        // setSize only sets the intrinsic size; the shadow is drawn to fit shadowView's bounds.
        drawable.setSize(size, size)
        drawable.setColor(ContextCompat.getColor(view.context, R.color.wizard_shadow))
        return drawable
    }

    /**
     * Ignores clicks until `delay` ms after a toggle, so quick repeated taps cannot flip the state
     * several times.
     */
    inner class ToggleClickListener(private val delay: Long) : View.OnClickListener {
        private var clickable = true

        override fun onClick(view: View) {
            if (clickable) {
                clickable = false
                isChecked = !isChecked
                animateCheck()
                callback.onFriendClicked(this@FbFriendItem)
                view.postDelayed({ clickable = true }, delay)
            }
        }
    }


    interface Callback {

        fun onFriendClicked(item: FbFriendItem)
    }
}
