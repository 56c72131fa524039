/*
 * A screen that collects a login, a first name and a last name, asks InvitePresenter to invite
 * that person, and hands the resulting User back to the caller. onCreate binds the three fields
 * and the done button, creates the presenter, and attaches a click listener that ignores repeated
 * taps for DelayConfig.delay milliseconds. When the presenter calls showUser, the activity hides
 * the keyboard, puts the user into the result intent, returns RESULT_OK and finishes. Callers
 * start the screen with newIntent and read the user back with getResultUser. onDestroy clears the
 * presenter's subscriptions.
 */
package biz.cylevik.gifteka.ui.invite

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import biz.cylevik.gifteka.models.users.User
import biz.cylevik.gifteka.ui.base.BaseActivity

import com.gifteka.R

import unnamed.hideKeyboard
import unnamed.DelayConfig
import unnamed.InvitePresenter

class InviteActivity : BaseActivity(), InvitePresenter.InviteView {

    private lateinit var etFirstName: EditText
    private lateinit var etLastName: EditText
    private lateinit var etLogin: EditText
    private lateinit var tvActionDone: TextView

    private lateinit var presenter: InvitePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite)

        etFirstName = findViewById(R.id.etFirstName)
        etLastName = findViewById(R.id.etLastName)
        etLogin = findViewById(R.id.etLogin)
        tvActionDone = findViewById(R.id.tvActionDone)

        presenter = InvitePresenter(this)

        tvActionDone.setOnClickListener(SubmitClickListener(DelayConfig.delay, this))
        assignScreenName(getString(R.string.analytics_screen_invite_draft))
    }

    override fun onDestroy() {
        // Presenter subscriptions are cleared before super.onDestroy, so pending results are
        // dropped before the activity is torn down.
        presenter.clearSubscriptions()
        super.onDestroy()
    }

    override fun showUser(user: User?) {
        hideKeyboard()

        val result = Intent()
        // This key must stay identical to the one read in getResultUser.
        result.putExtra("com.gifteka.extra.OUT_USER", user)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    /**
     * Disables itself after each accepted tap and re-enables after delay milliseconds via a
     * callback posted to the clicked view, so taps within that window send nothing.
     */
    private class SubmitClickListener(private val delay: Long, private val activity: InviteActivity) : View.OnClickListener {
        private var clickEnabled = true

        override fun onClick(view: View) {
            if (clickEnabled) {
                clickEnabled = false
                // The presenter takes the login first, then the first name and last name.
                activity.presenter.inviteUser(activity.etLogin.text.toString(),
                        activity.etFirstName.text.toString(),
                        activity.etLastName.text.toString())
                view.postDelayed({ clickEnabled = true }, delay)
            }
        }
    }

    companion object {

        fun newIntent(context: Context): Intent {
            return Intent(context, InviteActivity::class.java)
        }

        fun getResultUser(data: Intent?): User? {
            // Returns null when the result intent is null or lacks the user extra.
            return data?.getParcelableExtra("com.gifteka.extra.OUT_USER")
        }
    }
}
