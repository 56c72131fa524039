/*
 * Runs a step-by-step app tour whose screens an AppTourRouter swaps into the vgRoot container. The
 * tour fragments call back through the Actions methods, and the activity forwards those calls to
 * the router. The router is built in onCreate before any callback can arrive, and it then either
 * starts at the first step or reloads its saved step. At the end the activity starts the
 * AuthManager main intent on first launch, or returns RESULT_OK to its caller otherwise.
 */
package biz.cylevik.gifteka.ui.apptour

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import biz.cylevik.gifteka.ui.base.BaseActivity
import biz.cylevik.gifteka.ui.events.create.stage1.SelectEventTypeActivity
import com.gifteka.R
import unnamed.AppTourFragment
import unnamed.AuthManager

class AppTourActivity : BaseActivity(), AppTourFragment.Actions {
    private lateinit var rootView: ViewGroup
    private lateinit var router: AppTourRouter


    /**
     * Read from the launching intent on each access; a missing extra counts as false.
     */
    private val isFirstLaunch get() = intent.getBooleanExtra(EXTRA_FIRST_LAUNCH, false)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apptour)
        rootView = findViewById(R.id.vgRoot)
        // Runs when the router is asked for the next step while already at END: it may open the
        // main screen, then the event-type screen, and closes the tour.
        router = AppTourRouter(
                supportFragmentManager, R.id.vgRoot,
                {
                    openMainIfFirstLaunch()
                    startActivity(SelectEventTypeActivity.createIntent(this))
                    finish()
                }
        )
        // After recreation the fragment manager brings back the shown fragment, so only the
        // router's step is reloaded.
        if (savedInstanceState == null) {
            router.startTour(isFirstLaunch)
        } else {
            router.restoreState(savedInstanceState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        router.saveState(outState)
    }

    override fun onSkipTour() {
        router.skipStep()
    }

    override fun onNextStep() {
        router.showNextStep()
    }

    /**
     * Unlike the router's end callback, this path never opens the event-type screen.
     */
    override fun onFinishTour() {
        openMainIfFirstLaunch()
        if (!isFirstLaunch) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    private fun openMainIfFirstLaunch() {
        if (isFirstLaunch) {
            startActivity(AuthManager.getMainIntent(this))
        }
    }


    companion object {
        private const val EXTRA_FIRST_LAUNCH = "com.gifteka.extra.FIRST_LAUNCH"

        fun createIntent(context: Context, first: Boolean = false): Intent {
            return Intent(context, AppTourActivity::class.java)
                    .putExtra(EXTRA_FIRST_LAUNCH, first)
        }
    }
}
