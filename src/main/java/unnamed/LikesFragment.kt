/*
 * Tour step where the user picks likes from a bundled list. After the container's first layout,
 * the list is read from a JSON asset and one toggleable item is added per entry. Toggles keep
 * selectedLikes in step and enable Next only while it is non-empty. Next hands the selection to
 * DefaultLikesPresenter, whose onFinished callback moves the tour to the next step; Skip leaves
 * the tour.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import biz.cylevik.gifteka.models.defaults.DefaultPreference
import biz.cylevik.gifteka.models.defaults.DefaultPreferencesModel
import com.gifteka.R
import com.google.gson.Gson

class LikesFragment : AppTourFragment(), DefaultPreferenceItem.PreferenceToggleListener, DefaultLikesPresenter.DefaultLikesView {
    companion object {
        fun create() = LikesFragment()
    }

    private lateinit var likesContainer: ViewGroup
    private lateinit var nextButton: Button
    private lateinit var skipButton: Button
    /**
     * Built with this fragment as its view, so the presenter's callbacks come back to this
     * instance.
     */
    private val presenter = DefaultLikesPresenter(this)

    private val selectedLikes = mutableListOf<DefaultPreference>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_apptour_likes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        likesContainer = this.view?.findViewById<View>(R.id.vgDefaultLikes) as ViewGroup
        nextButton = this.view?.findViewById<View>(R.id.btnNext) as Button
        skipButton = this.view?.findViewById<View>(R.id.btnSkip) as Button

        nextButton.setOnClickAction {
            presenter.savePreferences(selectedLikes)
        }

        skipButton.setOnClickAction {
            actions.onSkipTour()
        }

        // Fill the container once, after its first layout pass
        likesContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes the load run on one layout pass only. The
                // child count check keeps items from being added to a container that already holds
                // them.
                likesContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (likesContainer.childCount == 0) {
                    loadDefaultLikes()
                }
            }
        })
    }

    private fun loadDefaultLikes() {
        // Each entry in the asset's preferences becomes an item that reports its toggles back to
        // this fragment.
        val defaultLikes = Gson().fromJson<DefaultPreferencesModel>(requireContext().readAsset("default_likes.json"), DefaultPreferencesModel::class.java)

        defaultLikes.preferences.forEach {
            val item = DefaultPreferenceItem(it, this)
            likesContainer.addView(item.inflateView(likesContainer))
        }
    }

    override fun onPreferenceToggled(defaultPreference: DefaultPreferenceItem) {
        // An item's model is added when checked and removed when unchecked. For example, checking
        // two items and then unchecking one leaves one selected, so Next stays enabled.
        if (defaultPreference.isChecked) selectedLikes.add(defaultPreference.defaultPreference) else selectedLikes.remove(defaultPreference.defaultPreference)
        nextButton.isEnabled = selectedLikes.isNotEmpty()
    }

    override fun onFinished() {
        actions.onNextStep()
    }
}
