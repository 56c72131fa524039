/*
 * Tracks which tour step is on screen and swaps the matching fragment into the given container.
 * showNextStep and skipStep read currentState and move on through showState, which records the
 * step before it replaces the fragment. For that reason startTour or restoreState must run first,
 * or the lateinit field throws. A skipped step shows an instructions screen, and that screen's
 * next step rejoins the normal path. The profile step branches on whether the current user has a
 * password, and only the step enum is saved in a Bundle.
 */
package biz.cylevik.gifteka.ui.apptour

import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v4.app.FragmentManager
import com.gifteka.R
import unnamed.AppTourEndFragment
import unnamed.AppTourFacebookFriendsFragment
import unnamed.AppTourFragment
import unnamed.AppTourGiftsFragment
import unnamed.AppTourInstructionsFragment
import unnamed.AppTourStartFragment
import unnamed.AuthManager
import unnamed.LikesFragment
import unnamed.PasswordFragment
import unnamed.ProfileFragment

class AppTourRouter(
        private val fragmentManager: FragmentManager,
        @IdRes private val containerId: Int,
        private val endReached: () -> Unit
) {
    /**
     * Set only by showState and restoreState.
     */
    private lateinit var currentState: States


    fun startTour(first: Boolean) {
        showState(States.START, AppTourStartFragment.newInstance(first))
    }

    fun showNextStep() {
        // For example, GIFTS_SKIP moves to LIKES just as GIFTS does, so a skip only inserts one
        // instructions screen; END calls endReached and leaves the state unchanged.
        when (currentState) {
            States.START -> showState(States.GIFTS, AppTourGiftsFragment.newInstance())
            States.GIFTS, States.GIFTS_SKIP -> showState(States.LIKES, LikesFragment.create())
            States.LIKES, States.LIKES_SKIP -> showState(States.FRIENDS, AppTourFacebookFriendsFragment.newInstance())
            States.FRIENDS, States.FRIENDS_SKIP -> showState(States.PROFILE, ProfileFragment.create())
            States.PROFILE ->
                if (AuthManager.getCurrentUser()!!.hasPassword) {
                    showState(States.END, AppTourEndFragment.newInstance())
                } else {
                    showState(States.PASSWORD, PasswordFragment.create())
                }
            States.PASSWORD -> showState(States.END, AppTourEndFragment.newInstance())
            States.END -> endReached()
        }
    }

    fun skipStep() {
        // Only GIFTS, LIKES, FRIENDS and PASSWORD can be skipped; on any other step, including the
        // _SKIP steps, this call does nothing.
        when (currentState) {
            States.GIFTS -> showState(States.GIFTS_SKIP, AppTourInstructionsFragment.newInstance(R.string.apptour_gifts_instructions, R.drawable.im_apptour_instruction_first))
            States.LIKES -> showState(States.LIKES_SKIP, AppTourInstructionsFragment.newInstance(R.string.apptour_likes_instructions, R.drawable.im_apptour_instruction_second))
            States.FRIENDS -> showState(States.FRIENDS_SKIP, AppTourInstructionsFragment.newInstance(R.string.apptour_friends_instructions, R.drawable.im_apptour_instruction_third))
            States.PASSWORD -> showState(States.END, AppTourEndFragment.newInstance())
            else -> {
            }
        }
    }

    fun showState(state: States, fragment: AppTourFragment) {
        // Recorded first so that saveState and the next showNextStep or skipStep see the new step.
        currentState = state
        showFragment(fragment)
    }

    /**
     * Each step replaces the previous fragment with a fade, and no back-stack entry is added.
     */
    fun showFragment(fragment: AppTourFragment) {
        fragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(containerId, fragment)
                .commit()
    }

    fun saveState(outState: Bundle) {
        outState.putSerializable(STATE_CURRENT_STATE, currentState)
    }

    fun restoreState(inState: Bundle) {
        // The cast expects a bundle written by saveState under the same key.
        currentState = inState.getSerializable(STATE_CURRENT_STATE) as States
    }


    private companion object {
        private const val STATE_CURRENT_STATE = "com.gifteka.out.STATE"
    }

    /**
     * Enum values are Serializable, which saveState relies on; the transitions come from
     * showNextStep and skipStep, not from declaration order.
     */
    enum class States {
        START, GIFTS, GIFTS_SKIP, LIKES, LIKES_SKIP, FRIENDS, FRIENDS_SKIP, PROFILE, PASSWORD, END
    }
}
