/*
 * Shows the opening screen of the app tour. A first-launch flag in the arguments decides whether
 * the user can close the tour here or can only go on with Next.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.gifteka.R

class AppTourStartFragment: AppTourFragment() {

    private lateinit var nextButton: Button
    private lateinit var closeButton: Button


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_apptour_start, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        nextButton = this.view?.findViewById<View>(R.id.btnNext) as Button
        nextButton.setOnClickAction { actions.onNextStep() }
        closeButton = this.view?.findViewById<View>(R.id.btnClose) as Button

        // A null Bundle or a missing key counts as not first launch. On first launch, Close stays
        // hidden and Next keeps its layout text. Otherwise Next is relabelled and Close is shown
        // and wired to finish the tour.
        if (arguments?.getBoolean(ARG_FIRST_LAUNCH, false) == true) {
            closeButton.visibility = View.GONE
        }
        else {
            nextButton.text = getString(R.string.apptour_action_next)
            closeButton.visibility = View.VISIBLE
            closeButton.setOnClickAction { actions.onFinishTour() }
        }
    }


    companion object {

        private const val ARG_FIRST_LAUNCH = "com.gifteka.arg.FIRST_LAUNCH"

        /**
         * Build the fragment through this factory so the flag is present in the arguments.
         */
        fun newInstance(firstLaunch: Boolean): AppTourStartFragment {
            val fragment = AppTourStartFragment()
            val bundle = Bundle()
            bundle.putBoolean(ARG_FIRST_LAUNCH, firstLaunch)
            fragment.arguments = bundle
            return fragment
        }
    }
}
