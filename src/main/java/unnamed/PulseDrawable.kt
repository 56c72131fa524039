/*
 * Badge drawable that paints a filled circle whose radius pulses between about half and full size.
 * Each draw paints the circle at the current scale and, if no tick is pending, schedules one on
 * the main thread about 100 ms later. That tick steps the scale, invalidates the drawable and
 * clears the pending tick. The next draw then schedules another tick, so the pulse keeps running
 * only while the drawable keeps being redrawn. tickSubscription is the shared flag that keeps at
 * most one tick pending.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log
import it.sephiroth.android.library.bottomnavigation.BadgeDrawable
import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class PulseDrawable(color: Int, size: Int) : BadgeDrawable(color, size) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var scale = 1f
    private var centerX = 0f
    private var centerY = 0f
    private var scaleStep = 0.1f
    private var tickSubscription: Subscription? = null

    init {
        paint.color = color
        paint.alpha = 0xff
    }

    override fun draw(canvas: Canvas) {
        updateCenter()
        drawCircle(canvas, scale)

        // While a tick is pending, extra draws only repaint and do not start another timer.
        if (tickSubscription != null) {
            return
        }

        tickSubscription = Observable.interval(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onNext(id: Long?) {
                        updateScale()
                        invalidateSelf()
                        // Only the first interval emission is used; unsubscribing and clearing the
                        // field lets the next draw schedule a fresh tick.
                        tickSubscription?.unsubscribe()
                        tickSubscription = null
                    }

                    override fun onError(e: Throwable?) {
                        Log.e(tag, e?.message, e)
                    }

                    override fun onCompleted() {}
                })
    }

    private fun updateCenter() {
        // The center sits at the right edge and top edge of the bounds: with left 0 and width 20,
        // centerX is 20 / 2 + 10 = 20, and with top 0 and height 20, centerY is -10 + 10 = 0.
        centerX = (bounds.width() / 2 + bounds.centerX()).toFloat()
        centerY = (-bounds.height() / 2 + bounds.centerY()).toFloat()
    }

    private fun updateScale() {
        // The step flips sign at or beyond 0.5 or 1, so starting at 1 with step 0.1 the scale goes
        // 0.9, 0.8 and so on down to about 0.5 and back up; float rounding can carry it one step
        // past a bound.
        if (scale <= 0.5f || scale >= 1f) {
            scaleStep *= -1
        }
        scale += scaleStep
    }

    private fun drawCircle(canvas: Canvas, scale: Float) {
        // Width is halved in integer math before scaling, so a width of 21 gives a base radius of
        // 10.
        canvas.drawCircle(centerX, centerY, (bounds.width() / 2 * scale), paint)
    }

    companion object {
        private val tag = PulseDrawable::class.java.simpleName
        private val scaleTag = "scale_" + tag
    }
}
