/*
 * Tour step where the user sets a password. Next is enabled while the field holds any text.
 * Pressing it hides the keyboard and passes the field's text to SetPasswordPresenter, which
 * reports back through onPasswordSet; Skip leaves the tour.
 */
package unnamed

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.gifteka.R

class PasswordFragment : AppTourFragment(), SetPasswordPresenter.SetPasswordView {
    companion object {
        fun create() = PasswordFragment()
    }

    private lateinit var nextButton: Button
    private lateinit var skipButton: Button
    private lateinit var passwordField: EditText

    /**
     * Assigned at the end of onViewCreated. The Next handler reads it only when clicked, and by
     * then it is set.
     */
    private lateinit var presenter: SetPasswordPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_apptour_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        nextButton = this.view?.findViewById<View>(R.id.btnNext) as Button

        nextButton.setOnClickAction {
            this@PasswordFragment.activity?.hideKeyboard()
            // The same field text goes in as both arguments, so this screen has no separate
            // confirmation field.
            presenter.setPassword(passwordField.text.toString(), passwordField.text.toString())
        }

        skipButton = this.view?.findViewById<View>(R.id.btnSkip) as Button
        skipButton.setOnClickAction {
            actions.onSkipTour()
        }

        passwordField = this.view?.findViewById<View>(R.id.etPassword) as EditText
        passwordField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only emptiness is checked, so a password made only of spaces still enables Next.
                nextButton.isEnabled = !TextUtils.isEmpty(s)
            }
        })

        presenter = SetPasswordPresenter(this)
    }

    override fun onPasswordSet(success: Boolean) {
        // Advances only on success. Otherwise an error is shown with a null message.
        if (success) actions.onNextStep() else showErrorMessage(null)
    }
}
