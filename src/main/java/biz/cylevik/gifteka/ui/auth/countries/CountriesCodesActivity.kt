/*
 * Shows a searchable list of country codes loaded from a bundled JSON resource and returns the one
 * the user taps as this activity's result. onCreate parses the full list once into allCountries
 * and shows it. Search text from the menu's SearchView passes through a debounced listener into
 * onQueryChanged, which rebuilds the adapter's items from allCountries. A tap reads the item from
 * the adapter's current, possibly filtered, items and finishes with RESULT_OK.
 */
package biz.cylevik.gifteka.ui.auth.countries

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Menu
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.gifteka.R
import com.google.gson.Gson
import unnamed.CountryCodeAdapter
import unnamed.DebouncedQueryListener
import unnamed.BaseListAdapter
import unnamed.readRawResource
import java.util.ArrayList

class CountriesCodesActivity : BaseActivity(), DebouncedQueryListener.Listener, CountryCodeAdapter.CountryClickListener {

    companion object Launcher {
        fun getLaunchIntent(context: Context) = Intent(context, CountriesCodesActivity::class.java)
    }

    private lateinit var rvCountries: RecyclerView
    private var searchView: SearchView? = null
    /**
     * Typed as Any for the delegate-based adapter; CountryCodeAdapter is the only delegate
     * registered, so every item is cast to CountryCode.
     */
    private lateinit var adapter: BaseListAdapter<Any>
    /**
     * Unfiltered source list; filtering always starts from it, so clearing the query shows every
     * country again.
     */
    private lateinit var allCountries: List<CountryCode>
    private var query = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_countries_codes)
        rvCountries = findViewById(R.id.rvCountries)
        rvCountries.layoutManager = LinearLayoutManager(this)
        adapter = BaseListAdapter()
        adapter.delegatesManager.addDelegate(CountryCodeAdapter(this, this))
        rvCountries.adapter = adapter

        allCountries = loadCountriesModel().countries
        adapter.setItems(allCountries)
        assignScreenName(getString(R.string.analytics_screen_auth_countries_codes))
    }

    private fun loadCountriesModel(): CountriesModel =
        Gson().fromJson(readRawResource(R.raw.countries_codes), CountriesModel::class.java)


    /**
     * position indexes the adapter's current items, not allCountries, so after filtering it still
     * picks the row that was on screen. The chosen country goes back as a Parcelable under
     * EXTRA_OUT_COUNTRY_CODE.
     */
    override fun onCountryClick(position: Int) {
        val model = adapter.items[position] as CountryCode
        val data = Intent()
        data.putExtra("EXTRA_OUT_COUNTRY_CODE", model)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.countries_codes_menu, menu)
        // searchView stays null until the menu is built, which is why every later use goes through
        // a safe call.
        searchView = MenuItemCompat.getActionView(menu.findItem(R.id.action_search)) as SearchView
        searchView?.setOnQueryTextListener(DebouncedQueryListener(this, 200L))
        return true
    }

    override fun onQueryChanged(query: String?, submitted: Boolean) {
        val q = query.orEmpty().trim()
        // A repeat of the same trimmed text, such as "fra" followed by "fra ", returns early so
        // the list is not rebuilt needlessly.
        if (q == this.query) {
            return
        }

        this.query = q
        if (submitted) {
            searchView?.clearFocus()
        }
        filterCountries(query.orEmpty())
    }

    /**
     * Case-insensitive substring match on name: "an" keeps any country whose lowercased name
     * contains "an", and an empty query keeps all of them.
     */
    private fun filterCountries(query: String) {
        val filteredModelCities = ArrayList<CountryCode>()
        for (model in allCountries) {
            val text = model.name.toLowerCase()
            if (text.contains(query.toLowerCase())) {
                filteredModelCities.add(model)
            }
        }
        adapter.clear()
        adapter.setItems(filteredModelCities)
    }
}
