/*
 * ViewPager that lazily caches the screen height and the system status bar height in pixels, each
 * computed once on first access.
 */
package biz.cylevik.gifteka.ui.views

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import unnamed.getScreenHeight

class CollapsedToolbarViewPager @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    companion object {
        private val tag = CollapsedToolbarViewPager::class.java.simpleName
    }

    private val screenHeight: Int by lazy {
        getScreenHeight(context)
    }

    private val statusBarHeight: Int by lazy {
        resolveStatusBarHeight()
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * is absent, so the result stays 0.
     */
    fun resolveStatusBarHeight(): Int {
        var result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }
}
