/*
 * Shows the closing screen of the app tour, with a Next button that calls actions.onNextStep() and
 * a Close button that calls actions.onFinishTour().
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.gifteka.R

class AppTourEndFragment: AppTourFragment() {

    private lateinit var nextButton: Button
    private lateinit var closeButton: Button


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_apptour_end, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The buttons are looked up here rather than in onCreateView, because this.view is set
        // only after onCreateView returns. The layout must contain Buttons with these ids, or the
        // cast throws.
        nextButton = this.view?.findViewById<View>(R.id.btnNext) as Button
        nextButton.setOnClickAction { actions.onNextStep() }
        closeButton = this.view?.findViewById<View>(R.id.btnClose) as Button
        closeButton.setOnClickAction { actions.onFinishTour() }
    }


    companion object {

        fun newInstance(): AppTourEndFragment {
            return AppTourEndFragment()
        }
    }
}
