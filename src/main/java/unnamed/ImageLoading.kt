/*
 * An extension that points a Fresco view at a URL with a decode size, reusing the view's
 * controller.
 */
package unnamed

import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder

/**
 * Loads the image at url decoded down to about width x height pixels; a null url clears the view.
 */
fun SimpleDraweeView.loadUrlResized(url: String?, width: Int, height: Int) {
    // ResizeOptions makes Fresco downsample while decoding, so a large source is not held in
    // memory at full size.
    val request = url?.let {
        ImageRequestBuilder.newBuilderWithSource(Uri.parse(it))
                .setResizeOptions(ResizeOptions(width, height))
                .build()
    }
    // Passing the old controller lets Fresco reuse it rather than build a new one on every call.
    controller = Fresco.newDraweeControllerBuilder()
            .setOldController(controller)
            .setImageRequest(request)
            .build()
}
