/*
 * Counts accelerometer samples in windows of up to 500 ms and calls the listener once at least
 * four samples have arrived and three quarters of them exceed 13 m/s². start registers for
 * accelerometer events and stop unregisters. Between those calls the sensor framework drives
 * onSensorChanged, which keeps the window counters in the fields.
 */
package unnamed

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Reports a shake when the acceleration stays well above gravity for most samples within a short
 * window.
 */
class ShakeDetector(private val listener: Listener) : SensorEventListener {

    interface Listener {
        fun onShake()
    }

    private var windowStart = 0L
    private var samples = 0
    private var accelerating = 0
    private var sensorManager: SensorManager? = null

    /**
     * Returns false when the device has no accelerometer.
     */
    fun start(sensorManager: SensorManager): Boolean {
        // Returns before storing anything, so a later stop does nothing.
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return false
        this.sensorManager = sensorManager
        return sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
        sensorManager = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        // Comparing squares avoids a square root, so the limit becomes 13 * 13 = 169. Readings
        // include gravity, about 9.8 at rest, so a device lying still stays below it.
        val magnitudeSquared = x * x + y * y + z * z
        val now = event.timestamp
        // event.timestamp is in nanoseconds. A sample more than 500 ms after windowStart starts a
        // new window with zeroed counts.
        if (now - windowStart > WINDOW_NANOS) {
            windowStart = now
            samples = 0
            accelerating = 0
        }
        samples++
        if (magnitudeSquared > THRESHOLD * THRESHOLD) {
            accelerating++
        }
        // This is the integer form of accelerating / samples >= 3 / 4. Example: 3 of 4 gives 12 >=
        // 12 and fires, while 3 of 5 gives 12 >= 15 and does not.
        if (samples >= MIN_SAMPLES && accelerating * 4 >= samples * 3) {
            // The reset makes one shake report only once; the next report needs four fresh
            // samples.
            windowStart = now
            samples = 0
            accelerating = 0
            listener.onShake()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    companion object {
        private const val THRESHOLD = 13f
        private const val WINDOW_NANOS = 500_000_000L
        private const val MIN_SAMPLES = 4
    }
}
