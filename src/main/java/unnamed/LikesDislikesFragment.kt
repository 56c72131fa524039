/*
 * One fragment serves both the likes and the dislikes screen, chosen by the "TypeOfFragment"
 * argument that newInstance stores. That type selects the presenter, the footer item, the
 * analytics screen name and which callbacks act. On the likes screen, when hasWishItems() is true,
 * default preference bubbles are parsed from an asset into vgDefaultItems. Bubble toggles keep
 * selectedPreferences in sync, and btnAddCategories is shown only while something is selected and
 * the keyboard is closed. The keyboard detector is started in onResume and stopped in onPause. A
 * hidden keyboard rebuilds the bubbles, restoring their checked state from selectedPreferences,
 * and adding defaults or an item clears both the selection and the bubbles.
 */
package unnamed

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import biz.cylevik.gifteka.models.defaults.DefaultPreference
import biz.cylevik.gifteka.models.defaults.DefaultPreferencesModel
import com.gifteka.R
import com.google.gson.Gson

class LikesDislikesFragment : AddCategoryFragment(), DefaultPreferenceItem.PreferenceToggleListener,
    VisibilityAlertDialog.VisibilityCallback, KeyboardVisibilityDetector.Listener {

    companion object {

        private val TAG2 = LikesDislikesFragment::class.java.simpleName

        fun newInstance(type: String): LikesDislikesFragment {
            val fragment = LikesDislikesFragment()
            val arguments = Bundle()
            arguments.putString("TypeOfFragment", type)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * arguments!! throws if the fragment was created without arguments. Only newInstance supplies
     * them.
     */
    private val screenType by lazy { arguments!!.getString("TypeOfFragment") }
    /**
     * Only the dislike screen gets a footer; createDelegateItem returns it, and null otherwise.
     */
    private val preferenceFooter by lazy {
        when (screenType) {
            "FRAG_TYPE_LIKE" -> null
            "FRAG_TYPE_DISLIKE" -> FooterAdapter.FooterItem(getString(R.string.wishes_user_dislike))
            else -> {
                null
            }
        }
    }

    /**
     * This list outlives the bubble views. Every call to loadDefaultLikes derives each bubble's
     * initial checked state from it.
     */
    private val selectedPreferences = mutableListOf<DefaultPreference>()

    class DebouncedClickListener(
        private val delay: Long,
        private val fragment: LikesDislikesFragment
    ) : View.OnClickListener {

        private var clickEnabled = true

        override fun onClick(v: View) {
            if (clickEnabled) {
                clickEnabled = false

                // The presenter receives the fragment's own live list, not a copy taken at click
                // time.
                fragment.presenter.addDefaultPreferences(fragment.selectedPreferences)
                // reenable btnAddCategories after delay
                v.postDelayed({ clickEnabled = true }, delay)
            }
        }
    }

    class DebouncedActionClickListener(
        private val delay: Long,
        private val fragment: LikesDislikesFragment
    ) : View.OnClickListener {

        private var clickEnabled = true

        override fun onClick(v: View) {
            if (clickEnabled) {
                clickEnabled = false

                fragment.clearAddCategoryText()
                // reenable ivClearAddCategory after delay
                v.postDelayed({ clickEnabled = true }, delay)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be invoked.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The detector needs the activity window. Creating it here, before onResume uses it, keeps
        // the lateinit field initialized in time.
        keyboardAppearanceListener = KeyboardVisibilityDetector(this, requireActivity().window)
        setupClickListeners()
    }

    private lateinit var keyboardAppearanceListener: KeyboardVisibilityDetector

    override fun onKeyboardHidden() {
        Log.d(TAG2, "onSoftKeyBoardClosed")

        // The isAdded check guards against a callback arriving after detach, when requireContext
        // and getString would throw. The views are removed first so that reloading does not append
        // duplicate bubbles.
        if (hasWishItems() && isAdded) {
            vgDefaultItems.removeAllViews()
            loadDefaultLikes()
            if (selectedPreferences.isNotEmpty()) {
                btnAddCategories.visibility = View.VISIBLE
            } else {
                showBtnAddCategoriesDefaults()
            }
        }
    }

    private fun setupClickListeners() {
        // The dislike screen leaves these controls without listeners.
        if (screenType != "FRAG_TYPE_LIKE") return
        selectedPreferences.clear()
        btnAddCategories.setOnClickListener(DebouncedClickListener(DelayConfig.delay, this))
        ivClearAddCategory.setOnClickListener(DebouncedActionClickListener(DelayConfig.delay, this))

        // Submission only happens for non-empty text. In that case it returns true to mark the
        // action handled; otherwise it returns false and default handling proceeds.
        etAddCategory.setOnEditorActionListener { v, actionId, event ->
            if (actionId == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                val text = etAddCategory.text
                if (text.isNotEmpty()) {
                    onSubmit(etAddCategory.text.toString())
                    clearAddCategoryText()
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }
        etAddCategory.setTextWatcher {
            setOnTextChangedListener { s, _, _, _ ->
                onTextChanged(s.toString())
                // s!! throws if the watcher ever passes a null sequence.
                ivClearAddCategory.visibility = if (s!!.isNotEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        keyboardAppearanceListener.startListening()
    }

    override fun onPause() {
        super.onPause()
        keyboardAppearanceListener.stopListening()
    }

    override fun onKeyboardShown() {
        showBtnAddCategoriesDefaults()
    }

    /**
     * While the keyboard is open, the button is GONE and frees its space. Otherwise it is
     * INVISIBLE and keeps its slot in the layout.
     */
    private fun showBtnAddCategoriesDefaults() {
        if (keyboardAppearanceListener.isKeyboardOpen) {
            btnAddCategories.visibility = View.GONE
        } else {
            btnAddCategories.visibility = View.INVISIBLE
        }
    }

    override fun onDefaultsAdded() {
        // Local selection and bubbles are cleared before the superclass handles the event.
        selectedPreferences.clear()
        showBtnAddCategoriesDefaults()
        vgDefaultItems.removeAllViews()
        super.onDefaultsAdded()
    }

    override fun onItemAdded(preference: WishItemViewModel) {

        // Only the likes screen discards its pending default selection and returns to the main
        // state.
        if (screenType == "FRAG_TYPE_LIKE") {
            selectedPreferences.clear()
            vgDefaultItems.removeAllViews()
            switchToMain()
        }
        super.onItemAdded(preference)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.preference_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_visibility -> {
                // The dialog is given the presenter's preferenceId and this fragment as target.
                // The user's choice comes back through onVisibilitiesSelected.
                VisibilityAlertDialog.VisibilityDialogBuilder(requireContext())
                    .setTargetFragment(this)
                    .withPreferencesType(requirePresenter().preferenceId)
                    .show(childFragmentManager, null)
                trackAction(getString(R.string.analytics_action_favorites_visibility_opened))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The cast fails if the presenter is not an AbstractPreferencesPresenter.
     */
    private fun requirePresenter() = presenter as AbstractPreferencesPresenter

    /**
     * Each known type gets its own presenter class. Any other value throws
     * IllegalArgumentException.
     */
    override fun createPresenter() =
        when (screenType) {
            "FRAG_TYPE_LIKE" -> PreferencesPresenter(this)
            "FRAG_TYPE_DISLIKE" -> SingleTypeViewHolder(this)
            else -> throw IllegalArgumentException("Wrong preference type")
        }

    override fun onPreferenceCleared() {
        when (screenType) {
            "FRAG_TYPE_LIKE" -> trackAction(getString(R.string.analytics_action_favorites_like_added))
            "FRAG_TYPE_DISLIKE" -> trackAction(getString(R.string.analytics_action_favorites_dislike_added))
        }
    }

    override fun onItemsLoaded() {
        when (screenType) {
            "FRAG_TYPE_LIKE" -> {
                // On the likes screen, when hasWishItems() is true, the "empty" state is shown and
                // the default bubbles are loaded into it.
                if (hasWishItems()) {
                    switchTo("empty")
                    loadDefaultLikes()
                } else {
                    switchToMain()
                }
            }
            "FRAG_TYPE_DISLIKE" -> switchToMain()
        }
    }

    private fun loadDefaultLikes() {
        // The asset is parsed again on every call, so every rebuild creates fresh items.
        val defaultPreferences = Gson().fromJson(requireContext().readAsset("default_likes.json"), DefaultPreferencesModel::class.java)
        defaultPreferences.preferences.forEach {
            vgDefaultItems.addView(DefaultPreferenceItem(
                it,
                this,
                selectedPreferences.firstOrNull { it1 -> it1.titleResName == it.titleResName} != null
            ).inflateView(vgDefaultItems))
        }
    }

    /**
     * For example, toggling A on and then B on gives [A, B]. Toggling A off leaves [B], so the
     * button stays visible while the keyboard is closed.
     */
    override fun onPreferenceToggled(defaultPreference: DefaultPreferenceItem) {
        if (defaultPreference.isChecked) {
            selectedPreferences.add(defaultPreference.defaultPreference)
        } else {
            // remove drops only the first element equal to the item's preference.
            selectedPreferences.remove(defaultPreference.defaultPreference)
        }

        if (selectedPreferences.isNotEmpty() && !keyboardAppearanceListener.isKeyboardOpen) {
             btnAddCategories.visibility = View.VISIBLE
        } else {
            showBtnAddCategoriesDefaults()
        }

    }

    override fun onItemSelected() {
        when (screenType) {
            "FRAG_TYPE_LIKE" -> trackAction(getString(R.string.analytics_action_favorites_like_removed))
            "FRAG_TYPE_DISLIKE" -> trackAction(getString(R.string.analytics_action_favorites_dislike_removed))
        }
    }

    override fun onItemRemoved() {
        // Only the likes screen falls back to showing the default bubbles.
        if (hasWishItems() && screenType == "FRAG_TYPE_LIKE") {
            switchTo("empty")
            showBtnAddCategoriesDefaults()
            loadDefaultLikes()
        }
    }

    override val screenName: String get() {
        return when (screenType) {
            "FRAG_TYPE_LIKE" -> getString(R.string.analytics_screen_favorites_likes)
            "FRAG_TYPE_DISLIKE" -> getString(R.string.analytics_screen_favorites_dislikes)
            else -> {
                // A type other than the two known strings makes the screen name throw.
                throw IllegalArgumentException("Wrong preference type")
            }
        }
    }

    override fun onVisibilitiesSelected(checkedItems: java.util.ArrayList<Int>) {
        // The checked ids from the dialog go to the presenter, and only then is the change
        // tracked.
        requirePresenter().setPreferenceVisibility(checkedItems)
        trackAction(getString(R.string.analytics_action_favorites_visibility_changed))
    }

    override fun createDelegateItem() = preferenceFooter
}
