/*
 * Shows one image full screen in a zoomable view. The image is either a remote Image, loaded from
 * its original URI, or a local file path. Fresco loads the image, and when it arrives the spinner
 * is hidden and the view is told the image size. Each companion factory sets just one of the two
 * extras, and onCreate picks the source from whichever is present.
 */
package biz.cylevik.gifteka.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import biz.cylevik.gifteka.models.content.Image
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo
import com.gifteka.R
import me.relex.photodraweeview.PhotoDraweeView
import java.io.File

class FullScreenImageActivity : BaseActivity() {

    private lateinit var pdvImage: PhotoDraweeView
    private lateinit var scrimTop: View
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_image)
        pdvImage = findViewById(R.id.pdvImage)
        scrimTop = findViewById(R.id.scrimTop)
        progressBar = findViewById(R.id.progressBar)
        // Tints the default indeterminate spinner white so it stays visible on the dark scrim.
        progressBar.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        pdvImage.isClickable = true
        val image = intent.getParcelableExtra<Image>(EXTRA_IMAGE)
        // An Image extra takes precedence; only without it is the file path read.
        val uri: Uri = if (image == null) Uri.fromFile(File(intent.getStringExtra(EXTRA_IMAGE_FILE_PATH))) else Uri.parse(image.original)

        val builder = Fresco.newDraweeControllerBuilder()
        builder.setUri(uri)
        // Passing the old controller lets Fresco reuse it rather than build a fresh one.
        builder.setOldController(pdvImage.controller)
        builder.setControllerListener(object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(id: String?, info: ImageInfo?, animatable: Animatable?) {
                super.onFinalImageSet(id, info, animatable)
                // Without image info there are no dimensions to apply, so the spinner stays
                // visible.
                if (info == null) {
                    return
                }
                progressBar.visibility = View.GONE
                // PhotoDraweeView needs the real width and height to compute its zoom and fit
                // scaling.
                pdvImage.update(info.width, info.height)
            }
        })
        pdvImage.controller = builder.build()
    }

    companion object {

        private const val EXTRA_IMAGE = "EXTRA_IMAGE"
        private const val EXTRA_IMAGE_FILE_PATH = "EXTRA_IMAGE_FILE_PATH"

        fun createIntent(context: Context, image: Image): Intent {
            val intent = Intent(context, FullScreenImageActivity::class.java)
            intent.putExtra(EXTRA_IMAGE, image)
            return intent
        }

        fun createFilePathIntent(context: Context, filePath: String): Intent {
            val intent = Intent(context, FullScreenImageActivity::class.java)
            intent.putExtra(EXTRA_IMAGE_FILE_PATH, filePath)
            return intent
        }
    }
}
