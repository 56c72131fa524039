/*
 * An extension that turns a local file into a file URI string and loads it through loadUrlResized.
 */
package unnamed

import android.net.Uri
import com.facebook.drawee.view.SimpleDraweeView
import java.io.File

/**
 * Loads the image in file decoded down to about width x height pixels.
 */
fun SimpleDraweeView.loadFileResized(file: File, width: Int, height: Int) {
    loadUrlResized(Uri.fromFile(file).toString(), width, height)
}
