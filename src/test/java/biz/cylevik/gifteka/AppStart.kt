/*
 * Launches the launcher activity in Robolectric, then prints its visible view tree as indented
 * text. Edit fields, text views and clickable text views are printed with their resource entry
 * names.
 */
package biz.cylevik.gifteka

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's start command: starts the app's own MainApp and launcher activity in Robolectric,
 * its host here, and prints what the screen shows. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        println("== backend replacement at ${TestBackend.backend.url()}")
        val activity = launch()
        println("== ${activity.javaClass.simpleName}")
        print(activity.window.decorView, "")
    }

    private fun print(view: View, indent: String) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Only IDs whose top byte is 0x7f are given an entry name; any other ID prints as an empty
        // name.
        val id = if (view.id != View.NO_ID && view.id ushr 24 == 0x7f) view.resources.getResourceEntryName(view.id) else ""
        // EditText extends TextView, so its branch has to come first. An empty field shows its
        // hint in brackets instead.
        when (view) {
            is EditText -> println("$indent[${view.text.ifEmpty { view.hint ?: "" }}] $id")
            is TextView -> if (view.text.isNotEmpty() || view.isClickable) println("$indent${view.text} ${if (view.isClickable) "(button) " else ""}$id")
        }
        // Each level of depth adds two spaces of indent.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }

    companion object {
        /** Starts the activity that the manifest names as the launcher, as a device would. */
        fun launch(): Activity {
            // The launcher activity comes from the manifest. The !! calls fail if the package has
            // no launcher entry.
            val context = RuntimeEnvironment.getApplication()
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val launcher = Class.forName(intent.component!!.className) as Class<Activity>
            // setup drives the activity through creation, start, resume and visibility, so its
            // views exist before they are printed.
            return Robolectric.buildActivity(launcher, intent).setup().get()
        }
    }
}
