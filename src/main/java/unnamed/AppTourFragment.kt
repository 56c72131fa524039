/*
 * Tour fragments report skip, next and finish by casting dataBaseActivity to Actions.
 */
package unnamed

abstract class AppTourFragment : BaseFragment() {

    interface Actions {

        fun onSkipTour()

        fun onNextStep()

        fun onFinishTour()
    }

    val actions: Actions
        get() = dataBaseActivity as Actions
}
