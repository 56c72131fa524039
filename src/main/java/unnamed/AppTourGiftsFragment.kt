/*
 * Shows the app-tour step where the user picks default gifts read from the default_gifts.json
 * asset, with one DefaultGiftItem view per gift. Item clicks keep the gifts list in step with the
 * checked items and enable next only while something is selected. Next hands the selection to
 * DefaultGiftsPresenter, which calls onAllGiftsAdded when done to advance the tour; skip ends the
 * tour.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import biz.cylevik.gifteka.models.defaults.DefaultGift
import biz.cylevik.gifteka.models.defaults.DefaultGiftsModel

import com.google.gson.Gson
import com.gifteka.R

/**
 * Gifts from app tour
 */

class AppTourGiftsFragment : AppTourFragment(), DefaultGiftsPresenter.GiftsView,
        DefaultGiftItem.Listener {

    companion object {
        fun newInstance(): AppTourGiftsFragment {
            return AppTourGiftsFragment()
        }
    }

    private lateinit var vgDefaultGifts: ViewGroup
    private lateinit var nextButton: Button
    private lateinit var skipButton: Button

    private val gifts: MutableList<DefaultGift> = mutableListOf()
    /**
     * Created along with the fragment, before any view exists; its subscriptions are cleared in
     * onDestroy.
     */
    private val presenter = DefaultGiftsPresenter(this)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_gifts_apptour, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vgDefaultGifts = view.findViewById(R.id.vgDefaultGifts)
        nextButton = view.findViewById(R.id.btnNext)
        skipButton = view.findViewById(R.id.btnSkip)

        nextButton.setOnClickAction {
            presenter.addGifts(gifts)
        }
        skipButton.setOnClickAction {
            actions.onSkipTour()
        }

        addGiftViews()
    }

    /**
     * Parses the asset on every view creation and appends views without clearing vgDefaultGifts,
     * which is freshly inflated each time.
     */
    private fun addGiftViews() {
        val gson = Gson()
        val giftsJson = requireContext().readAsset("default_gifts.json")
        val model = gson.fromJson(giftsJson, DefaultGiftsModel::class.java)
        model.gifts.forEach { gift ->
            DefaultGiftItem(gift, this)
                    .createView(vgDefaultGifts)
                    .let(vgDefaultGifts::addView)
        }
    }

    /**
     * Runs after a gift's check state changes; remove drops the first equal gift.
     */
    override fun onItemClicked(defaultGiftViewHelper: DefaultGiftItem) {
        if (defaultGiftViewHelper.checked) {
            gifts.add(defaultGiftViewHelper.gift)
        } else {
            gifts.remove(defaultGiftViewHelper.gift)
        }
        nextButton.isEnabled = gifts.isNotEmpty()
    }

    override fun onAllGiftsAdded() {
        actions.onNextStep()
    }

    override fun onDestroy() {
        presenter.clearSubscriptions()
        super.onDestroy()
    }


}
