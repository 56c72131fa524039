/*
 * Presenter base that holds its view and one CompositeSubscription. Subscriptions added through
 * addSubscription or addTo are all unsubscribed by clearSubscriptions, and the composite stays
 * usable afterwards.
 */
package unnamed

import rx.Subscription
import rx.subscriptions.CompositeSubscription

open class BasePresenter<out T : BaseView>(protected val view: T) {
    protected val subscriptions = CompositeSubscription()

    fun CompositeSubscription.addTo(subscription: Subscription) {
        add(subscription)
    }

    fun clearSubscriptions() {
        subscriptions.clear()
    }

    protected fun addSubscription(subscription: Subscription) {
        subscriptions.add(subscription)
    }
}
