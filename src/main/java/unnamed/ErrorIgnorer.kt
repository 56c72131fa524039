package unnamed

import rx.functions.Action1

// Errors while loading a video preview are silently dropped.
object ErrorIgnorer : Action1<Throwable> {
    /**
     * Passing this as onError stops RxJava from throwing OnErrorNotImplementedException.
     */
    override fun call(e: Throwable?) {
        ignoreError(e)
    }

    private fun ignoreError(error: Throwable?) {
    }
}
