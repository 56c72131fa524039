/*
 * Gives one place to get the RxJava schedulers for blocking I/O, CPU-bound work and the Android
 * main thread.
 */
package unnamed

import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object RxSchedulers {
    fun io(): Scheduler = Schedulers.io()

    fun computation(): Scheduler = Schedulers.computation()

    fun mainThread(): Scheduler = AndroidSchedulers.mainThread()
}
