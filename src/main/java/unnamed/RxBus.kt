/*
 * Event bus over a serialized Subject, so post may be called from any thread; observe delivers
 * only events of the requested class posted after subscribing.
 */
package unnamed

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.Subject

class RxBus<T> (private val subject: Subject<T, T> = PublishSubject.create<T>().toSerialized()) {
    val observable: Observable<T>
        get() = subject


    fun <E: T> observe(eventClass: Class<E>): Observable<E> {
        return subject.ofType(eventClass)
    }

    fun <E: T> post(event: E) {
        subject.onNext(event)
    }
}
