/*
 * Shows a searchable list of hobbies and returns the one the user picks to the calling screen as
 * an activity result. onCreate shows the loading state, builds the list and asks the presenter to
 * load hobbies; the presenter answers through showHobbies or showErrorMessage, which switch to the
 * list or the error state. Search text goes through DebouncedQueryListener to onQueryChanged,
 * which asks the presenter to filter. A tapped row sends its id to the presenter, and
 * showAddedHobby puts the hobby into the result and finishes. Callers use createIntent to start
 * the screen and getResultHobby to read the pick.
 */
package biz.cylevik.gifteka.ui.wishes.preferences.hobby.add

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.View
import android.widget.TextView

import biz.cylevik.gifteka.models.preferences.Hobby
import biz.cylevik.gifteka.ui.base.BaseActivity

import com.gifteka.R

import unnamed.BaseListAdapter
import unnamed.hideKeyboard
import unnamed.HobbyAddAdapter
import unnamed.HobbyListPresenter
import unnamed.LoadStateHost
import unnamed.DebouncedQueryListener
import unnamed.ViewStateSwitcher

class AddHobbiesActivity : BaseActivity(), HobbyListPresenter.HobbyView, DebouncedQueryListener.Listener, LoadStateHost {

    private lateinit var hobbiesList: RecyclerView
    private lateinit var adapter: BaseListAdapter<Any>
    private var searchView: SearchView? = null

    private lateinit var presenter: HobbyListPresenter
    override lateinit var viewCrossFadeAnimator: ViewStateSwitcher
    override lateinit var tvErrorMessage: TextView
    /**
     * Reads the lateinit hobbiesList, so it must not be used before onCreate assigns the list.
     */
    override val mainView: View get() = hobbiesList

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_hobbies)
        hobbiesList = findViewById(R.id.rvHobbies)

        // These calls come after hobbiesList is assigned because mainView reads it. switchToLoad
        // runs without animation so the loading state is already showing when the screen first
        // appears.
        showDefaultState()
        bindLoadAndError(this, this)
        switchToLoad(animated = false)

        setupViews()

        // The row click lambda reads presenter only when a row is clicked, so creating the
        // presenter after setupViews is fine.
        presenter = HobbyListPresenter(this)
        presenter.loadHobbies()


        assignScreenName(getString(R.string.analytics_screen_favorites_add_hobbies))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.add_hobbies_menu, menu)
        val searchItem = menu.findItem(R.id.action_search)
        // searchView stays null until the menu is created, which is why the other members reach it
        // through ?.
        searchView = searchItem.actionView as SearchView
        searchView!!.setOnQueryTextListener(DebouncedQueryListener(this, 50L))
        return true
    }

    /**
     * Reports false before the menu exists and whenever the search field has no focus.
     */
    override fun isSearchActive(): Boolean = searchView?.hasFocus() ?: false

    override fun onQueryChanged(query: String?, stopSearch: Boolean) {
        // Clearing focus also makes isSearchActive return false from then on.
        if (stopSearch) {
            searchView?.clearFocus()
        }
        // The query may be null and is passed to the presenter unchanged.
        presenter.filterHobbies(query, resources)
    }

    private fun setupViews() {
        adapter = BaseListAdapter()
        // Only the hobby id goes to the presenter. The screen ends later, in showAddedHobby.
        adapter.delegatesManager.addDelegate(HobbyAddAdapter(this, { presenter.addHobby(it.id) }))

        hobbiesList.layoutManager = LinearLayoutManager(this)
        hobbiesList.adapter = adapter
    }


    override fun showHobbies(hobbies: List<Hobby>) {
        switchToMain()
        // The screen switches to the list before the items are replaced, so an empty result shows
        // an empty list rather than the loading view.
        adapter.items = hobbies
    }


    override fun showAddedHobby(hobby: Hobby) {
        hideKeyboard()
        trackAction(getString(R.string.analytics_action_favorites_hobby_added))
        // The hobby is stored as a Parcelable under OUT_HOBBY, the same key getResultHobby reads.
        setResult(Activity.RESULT_OK, Intent().putExtra(OUT_HOBBY, hobby))
        finish()
    }

    override fun clearHobbies() {
        adapter.clear()
    }

    override fun onRetry() {
        // Returns to the loading state before reloading, so the error view goes away while the
        // retry runs.
        switchToLoad()
        presenter.loadHobbies()
    }

    override fun showErrorMessage(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    override fun onDestroy() {
        // Presenter subscriptions are cleared before the activity is torn down.
        presenter.clearSubscriptions()
        super.onDestroy()
    }

    companion object {
        private const val OUT_HOBBY = "com.gifteka.extra.OUT_HOBBY"

        fun createIntent(context: Context): Intent {
            return Intent(context, AddHobbiesActivity::class.java)
        }

        /**
         * Returns null when data is null or has no OUT_HOBBY extra, for example when the user
         * leaves without picking a hobby.
         */
        fun getResultHobby(data: Intent?) : Hobby? = data?.getParcelableExtra<Hobby>(OUT_HOBBY)
    }
}
