/*
 * Singleton that shows one indefinite Snackbar at a time and moves a FloatingActionButton up and
 * down by the bar's height. showSnackBar replaces the current bar, wires a click that starts the
 * given intents and dismisses the bar, and resets the flags. The bar's callbacks record its height
 * in offset, set slideUpEnabled and restoreOnHide on dismissal, and post VisibilityEvents on
 * visibilityRelay. updateFabPosition, raiseFabForSnackBar and resetFabPosition read that shared
 * state to animate translationY. offset stays 0 until a bar has been shown, so calls made before
 * that do not move the fab.
 */
package unnamed

import android.animation.ObjectAnimator
import android.content.Intent
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.view.View
import biz.cylevik.gifteka.MainApp

object SnackBarController {

    private var currentSnackBar: Snackbar? = null
    private var restoreOnHide = false
    /**
     * Height in pixels of the most recently shown bar, used as the distance the fab is raised.
     */
    private var offset = 0
    /**
     * Offset captured when a new bar replaces one still shown or queued; resetFabPosition animates
     * from it.
     */
    private var previousOffset = 0
    private var fabHidden = false
    val visibilityRelay = RxBus<VisibilityEvent>()
    private var slideUpEnabled = true
    private var state = 1

    fun showSnackBar(intents: List<Intent>?, message: String, view: View) {
        currentSnackBar?.let {
            // In the replacement case fabHidden becomes true, and that value is posted later by
            // onShown.
            if (it.isShownOrQueued) {
                previousOffset = offset
                fabHidden = true
            }
        }

        // Only the first intent, which starts the stack launched on click, gets the NEW_TASK flag.
        intents?.let {if (it.isNotEmpty()) it[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)}

        slideUpEnabled = true
        restoreOnHide = false
        // When the outgoing bar is shown, raising is turned off, so updateFabPosition won't
        // raise the fab for the new bar.
        currentSnackBar?.let { slideUpEnabled = !it.isShown }
        currentSnackBar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)

        currentSnackBar?.let {
            it.addCallback(object : Snackbar.Callback() {
                override fun onDismissed(snackbar: Snackbar?, event: Int) {
                    // After dismissal, updateFabPosition lowers the fab instead of raising it.
                    slideUpEnabled = false
                    restoreOnHide = true
                    visibilityRelay.post(VisibilityEvent(false))
                }

                override fun onShown(snackbar: Snackbar?) {
                    // Offset comes from the bar's measured height, or 0 without a view; a
                    // 144-pixel bar raises the fab to translationY -144.
                    val height = snackbar?.view?.height ?: 0
                    offset = height
                    // Posts the current fabHidden, which is true when this bar replaced a visible
                    // one, until a click or resetFabPosition clears it.
                    visibilityRelay.post(VisibilityEvent(fabHidden))
                }
            })

            // add view onClick
            val view1: View = currentSnackBar!!.view
            // Clicking clears fabHidden, starts the intents as one stack, and dismisses the bar,
            // which triggers onDismissed.
            view1.setOnClickListener { _ ->
                fabHidden = false
                intents?.let{ if (it.isNotEmpty()) MainApp.instance.startActivities(it.toTypedArray())}
                it.dismiss()
            }

            it.show()
        }
    }

    fun resetFabPosition(fab: FloatingActionButton) {
        fabHidden = false;
        // Slides from the old bar's height to the new one: with previousOffset 144 and offset 96,
        // the fab moves from -144 to -96.
        animateFabTranslation(-previousOffset.toFloat(), -offset.toFloat(), fab)
    }

    fun updateFabPosition(fab: FloatingActionButton, forceReset: Boolean) {
        if (forceReset) {
            resetFabPosition(fab)
            return
        }
        currentSnackBar?.let {
            // Raising needs a visible bar with slideUpEnabled; lowering needs a hidden bar after
            // onDismissed set restoreOnHide, so one call never does both.
            if (it.isShown && slideUpEnabled) {
                raiseFab(fab)
            }
            if (!it.isShown && restoreOnHide) {
                lowerFab(fab)
            }
        }
    }

    /**
     * Unlike updateFabPosition, this raises the fab whenever the bar is visible, ignoring
     * slideUpEnabled.
     */
    fun raiseFabForSnackBar(fab: FloatingActionButton) {
        currentSnackBar?.let {
            if (it.isShown) {
                raiseFab(fab)
            }
        }
    }

    private fun raiseFab(button: FloatingActionButton) {
        animateFabTranslation(0f, -offset.toFloat(), button);
    }

    private fun lowerFab(button: FloatingActionButton) {
        animateFabTranslation(-offset.toFloat(), 0f, button)
    }

    private fun animateFabTranslation(from: Float, to: Float, button: FloatingActionButton) {
        // Each call starts a new 350 ms animator at the given start value, so the fab jumps to
        // from before moving.
        val animator: ObjectAnimator = ObjectAnimator.ofFloat(button, "translationY", from, to)
        animator.duration = 350
        animator.start()
    }

    class VisibilityEvent(val visible: Boolean)
}
