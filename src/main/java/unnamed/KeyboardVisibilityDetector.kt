package unnamed

import android.graphics.Rect
import android.util.Log
import android.view.ViewTreeObserver
import android.view.Window

class KeyboardVisibilityDetector (val callback: KeyboardVisibilityDetector.Listener, val window: Window) {

    var isKeyboardOpen = false
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val r = Rect() // r will be populated with the coordinates of your view that area still visible
        window.decorView.getWindowVisibleDisplayFrame(r)
        // Gap between the full screen height and the bottom of the visible frame, e.g. 1920 - 1200
        // = 720 px while the keyboard covers the bottom. A gap above 15% of the screen height
        // counts as open; smaller gaps come from navigation bars or cutouts.
        val heightDiff = window.decorView.context.resources.displayMetrics.heightPixels - r.bottom
        Log.d(TAG, "diff = $heightDiff  isOpened = $isKeyboardOpen")
        if (heightDiff > window.decorView.context.resources.displayMetrics.heightPixels * 0.15) {
            Log.d(TAG, "Gotcha!!! softKeyboardup")
            // Callbacks fire only on a change of state, so repeated layouts with the keyboard up
            // report it once.
            if (!isKeyboardOpen) {
                isKeyboardOpen = true
                callback.onKeyboardShown()
            }
        } else {
            if (isKeyboardOpen) {
                Log.d(TAG, "softkeyborad Down!!")
                isKeyboardOpen = false
                callback.onKeyboardHidden()
            }
        }
    }

    interface Listener {
        fun onKeyboardShown()
        fun onKeyboardHidden()
    }

    companion object {
        private val TAG = KeyboardVisibilityDetector::class.java.simpleName
    }

    /**
     * Both methods pass the same listener instance, so stopListening removes exactly what
     * startListening added.
     */
    fun startListening() {
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun stopListening() {
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }
}
