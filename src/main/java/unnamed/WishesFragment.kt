/*
 * Shows a tabbed wishes screen with four pages. The layout is inflated in onCreateView.
 * onViewCreated then builds a WishesPagerAdapter holding gift, like, dislike and hobby pages,
 * attaches it to the ViewPager, links the TabLayout to that pager and registers the pager and the
 * screen with AnalyticsController. Dimens refreshes the status bar once on create and again on
 * every page selection.
 */
package unnamed

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.gifteka.R

class WishesFragment : BellToolbarFragment() {

    /**
     * Assigned in onViewCreated; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pagerAdapter: WishesPagerAdapter

    override fun getTitle(): String {
        return getString(R.string.wishes_title)
    }

    companion object Factory {
        fun newInstance(): WishesFragment {
            return WishesFragment()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The status bar is updated here and again whenever a page is selected on the pager.
        activity?.let { Dimens.updateStatusBar(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_wishes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindBellView(view)

        val vpWishes = view.findViewById(R.id.vpWishes) as ViewPager
        // childFragmentManager nests the page fragments under this fragment instead of under the
        // activity, so they follow this fragment's lifecycle.
        pagerAdapter = WishesPagerAdapter(childFragmentManager)
        val tlWishes = view.findViewById(R.id.tlWishes) as TabLayout


        val titleGifts = getString(R.string.wishes_gifts)
        val titleLike = getString(R.string.wishes_like)
        val titleDisloke = getString(R.string.wishes_dislike)
        val titleHobby = getString(R.string.wishes_hobby)

        // The call order fixes the tab order: position 0 is gifts, 1 like, 2 dislike, 3 hobby.
        // Each addPage returns the same adapter, which is what lets the calls chain.
        pagerAdapter.addPage(GiftsFragment.newInstance(), titleGifts)
                .addPage(AddCategoryFragment.fragmentFor("FRAG_TYPE_LIKE"), titleLike)
                .addPage(AddCategoryFragment.fragmentFor("FRAG_TYPE_DISLIKE"), titleDisloke)
                .addPage(HobbiesFragment.create(), titleHobby)

        // The adapter is set before setupWithViewPager, so the tabs are built at once from its
        // four page titles.
        vpWishes.adapter = pagerAdapter
        // Only onPageSelected does any work here; the other callbacks are left empty.
        vpWishes.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(i: Int) {
                // When the fragment is detached, activity is null and the update is skipped.
                activity?.let { Dimens.updateStatusBar(it) }
            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })
        tlWishes.setupWithViewPager(vpWishes)
        // The pager's adapter is a WishesPagerAdapter, which implements AnalyticsController's
        // AnalyticsPagerAdapter interface.
        AnalyticsController.trackPagerScreens(vpWishes)

        AnalyticsController.trackScreen(getString(R.string.analytics_screen_favorites))
    }
}
