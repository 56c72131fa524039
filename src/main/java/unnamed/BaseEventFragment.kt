/*
 * Base for fragments hosted in an EventActivity that receive EventViewModel messages over the
 * activity's RxBus. Each onStart subscribes to those messages on the main thread and passes each
 * one to updateEventViewModel, which subclasses may override. Each onStop unsubscribes and clears
 * the handle so the next start subscribes again. The activity getters cast to EventActivity, so
 * any other host throws.
 */
package unnamed

import android.os.Bundle
import android.support.annotation.StringRes
import android.view.View
import biz.cylevik.gifteka.models.event.Event
import biz.cylevik.gifteka.ui.events.show.EventActivity
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

abstract class BaseEventFragment : BaseFragment() {

    /**
     * Non-null only between onStart and onStop, which stops a second start from adding a duplicate
     * subscription.
     */
    private var subscription: Subscription? = null

    protected val event: Event?
        get() = eventViewModel.event

    protected val eventActivityObservable: RxBus<Any>
        get() = (activity as EventActivity).getBus()

    protected val activityEventViewModel: EventViewModel
        get() = (activity as EventActivity).getEventViewModel()!!

    protected val activityEvent: Event?
        get() = activityEventViewModel.event

    /**
     * Set only when a bus message arrives, so reading event or eventViewModel before then throws
     * because the lateinit property is uninitialized.
     */
    protected lateinit var eventViewModel: EventViewModel

    @get:StringRes
    abstract val titleId: Int

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        subscribeToEventViewModel()
    }

    private fun subscribeToEventViewModel() {
        if (subscription == null) {
            subscription = eventActivityObservable
                    .observe(EventViewModel::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { gift -> updateEventViewModel(gift) }
        }
    }

    open fun updateEventViewModel(eventViewModel: EventViewModel) {
        this.eventViewModel = eventViewModel
    }

    override fun onStop() {
        if (subscription != null) {
            subscription!!.unsubscribe()
        }
        subscription = null
        super.onStop()
    }
}
