/*
 * Supplies bottom navigation badges, each drawn as a PulseDrawable from the item's count and a
 * badge size read once from dimension resources.
 */
package biz.cylevik.gifteka.ui.main.badge

import android.graphics.drawable.Drawable

import com.gifteka.R

import it.sephiroth.android.library.bottomnavigation.BadgeProvider
import it.sephiroth.android.library.bottomnavigation.BottomNavigation

import unnamed.PulseDrawable

class GiftekaBadgeProvider(navigation: BottomNavigation) : BadgeProvider(navigation) {
    private val size: Int = navigation.context.resources.getDimensionPixelSize(R.dimen.bbn_badge_size)

    override fun newDrawable(position: Int, count: Int): Drawable = PulseDrawable(count, size)
}
