/*
 * Shows one instruction step of the app tour: a title string and an image, both given as resource
 * ids, plus an OK button that calls actions.onNextStep(). The ids travel in the fragment
 * arguments, so the fragment must be built through newInstance before it is shown.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.gifteka.R

class AppTourInstructionsFragment : AppTourFragment() {

    private lateinit var title: TextView
    private lateinit var image: ImageView
    private lateinit var okButton: Button


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_apptour_instructions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        title = this.view?.findViewById<View>(R.id.tvTitle) as TextView
        image = this.view?.findViewById<View>(R.id.ivImage) as ImageView
        okButton = this.view?.findViewById<View>(R.id.btnOk) as Button


        // Bundle.getInt returns 0 for a missing key, so -1 is used only when arguments is null.
        // Either id is passed straight on as a resource id.
        title.text = getString(arguments?.getInt(ARG_TITLE_ID) ?: -1)
        image.setImageResource(arguments?.getInt(ARG_IMAGE_ID) ?: -1)
        okButton.setOnClickAction { actions.onNextStep() }
    }


    companion object {

        private const val ARG_TITLE_ID = "biz.cylevik.gifteka.TITLE_ID"
        private const val ARG_IMAGE_ID = "biz.cylevik.gifteka.IMAGE_ID"

        /**
         * Storing the ids in the arguments Bundle rather than in fields means they survive the
         * fragment being recreated.
         */
        fun newInstance(titleId: Int, imageId: Int): AppTourInstructionsFragment {
            val fragment = AppTourInstructionsFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_TITLE_ID, titleId)
            bundle.putInt(ARG_IMAGE_ID, imageId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
