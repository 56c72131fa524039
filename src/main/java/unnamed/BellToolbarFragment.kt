/*
 * Base fragment for screens with a toolbar and an optional notification bell. When the view is
 * created, it sets the toolbar title from getTitle() through MainActivity.setupToolbar. Subclasses
 * that call bindBellView get a bell that starts with a stored count and, while the fragment is
 * started, follows NotificationCount events from MainApp.bus. onStart subscribes only if the bell
 * is already bound, and onStop drops the subscription, so bindBellView must run before onStart for
 * the bell to get updates.
 */
package unnamed

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.ui.main.MainActivity
import biz.cylevik.gifteka.ui.views.BellView
import com.gifteka.R
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

abstract class BellToolbarFragment : BaseFragment() {
    private var bellView: BellView? = null
    private var isBackEnabled: Boolean = false
    private var subscription: Subscription? = null

    abstract fun getTitle(): String

    /**
     * Does nothing while the fragment has no view. The toolbar is found by getToolbarId(), so
     * subclasses with a different toolbar override that id.
     */
    protected open fun setToolbarTitle(title: String) {
        if (view != null) {
            val activity = dataBaseActivity as MainActivity
            val toolbar = view!!.findViewById<Toolbar>(getToolbarId())
            activity.setupToolbar(toolbar, title, isBackEnabled())
        }
    }

    protected fun getBellView(): BellView? {
        return bellView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts an invites load each time a fragment of this kind is created.
        EventInvitesData.instance().loadEventInvites()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setToolbarTitle(getTitle())
        view.parent.requestFitSystemWindows()
    }

    open fun getToolbarId() : Int = R.id.toolbar

    protected fun bindBellView(view: View) {
        // The cast requires the layout to contain a BellView with id bellView.
        bellView = view.findViewById<View>(R.id.bellView) as BellView

        bellView?.let {
            it.setCount(MainApp.instance.loadCountInAppFeedsInteractor.getSavedCount())
            val delay = DelayConfig.delay
            // Each click pushes through this fragment's navigator, throttled by DelayConfig.delay.
            it.setOnClickListener(BellClickListener(delay, this))
        }
    }

    override fun onStart() {
        super.onStart()
        if (bellView != null) {
            // Updates arrive on the main thread, so setCount runs on the UI thread.
            subscription = MainApp.bus
                    .observe(NotificationCount::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { count -> getBellView()?.setCount(count.value) }
        }
    }

    override fun onStop() {
        super.onStop()
        if (subscription != null) {
            subscription!!.unsubscribe()
            subscription = null
        }
    }

    open fun isBackEnabled(): Boolean {
        return isBackEnabled
    }

    /**
     * Assumes the host activity is MainActivity; otherwise the cast throws.
     */
    fun getNavigator(): FragmentNavigator {
        return (dataBaseActivity as MainActivity).router
    }
}
