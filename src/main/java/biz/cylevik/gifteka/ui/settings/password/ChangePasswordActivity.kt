/*
 * Lets the user enter a new password and submit it through SetPasswordPresenter, which reports
 * back through onPasswordSet. The submit button is enabled only while the field holds text, and a
 * tap hides the keyboard and sends the field's current text. Success shows a toast and closes the
 * screen; failure shows an error message and keeps it open.
 */
package biz.cylevik.gifteka.ui.settings.password

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.gifteka.R
import unnamed.hideKeyboard
import unnamed.DelayConfig
import unnamed.SetPasswordPresenter
import unnamed.showToast

class ChangePasswordActivity : BaseActivity(), SetPasswordPresenter.SetPasswordView {

    companion object {
        /**
         * Builds an explicit intent for callers that start this screen; it adds no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ChangePasswordActivity::class.java)
        }
    }

    private lateinit var btnNext: Button
    private lateinit var etPassword: EditText

    private lateinit var presenter: SetPasswordPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        btnNext = this.findViewById(R.id.btnNext)
        btnNext.setOnClickListener(object : View.OnClickListener {
            // Ignores repeated clicks until the delay has passed
            private var enabled = true
            private val delay = DelayConfig.delay

            override fun onClick(v: View) {
                if (enabled) {
                    enabled = false
                    this@ChangePasswordActivity.hideKeyboard()
                    val password = etPassword.text.toString()
                    // The single field's text is passed as both arguments, so the two values
                    // always match.
                    presenter.setPassword(password, password)
                    // Re-arms the listener after delay milliseconds through the view's message
                    // queue, so a double tap sends only one request.
                    v.postDelayed({ enabled = true }, delay)
                }
            }
        })

        etPassword = this.findViewById(R.id.etPassword)
        etPassword.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Null or empty text disables the button, so deleting the last character blocks
                // submission.
                btnNext.isEnabled = !TextUtils.isEmpty(s)
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })

        // Created last, but the click listener reads presenter and etPassword only when tapped,
        // after onCreate has finished.
        presenter = SetPasswordPresenter(this)
    }

    /**
     * Presenter callback: true closes the screen after the toast, false leaves the user on the
     * form.
     */
    override fun onPasswordSet(isSuccess: Boolean) {
        if (isSuccess) {
            showToast(R.string.settings_change_password_success)
            finish()
        } else {
            ApiException().let { e ->
                showErrorMessage(e.message)
            }
        }
    }

    override fun onBackPressed() {
        // Hides the keyboard before the default back handling closes the screen.
        hideKeyboard()
        super.onBackPressed()
    }
}
