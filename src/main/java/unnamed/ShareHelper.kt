/*
 * Launches share flows: Facebook link dialogs, an image send to Instagram and a plain text send.
 * Both shareLink overloads build a ShareLinkContent from the title, the description, an image and
 * the fixed share URL, and fall back to the default image when none is given. The fragment
 * overload also registers a callback for the share result. shareBitmap saves a bitmap through
 * ImageFiles and hands the file to shareToInstagram. getInstagramImageFile copies a bundled asset
 * into the external cache on first use.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.app.Fragment
import biz.cylevik.gifteka.ui.base.BaseActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.gifteka.R
import java.io.File
import java.io.FileOutputStream

class ShareHelper {

    companion object {
        private val TAG = ShareHelper::class.java.simpleName

        /**
         * No callback is registered here, so the share result is not reported back.
         */
        fun shareLink(activity: BaseActivity, title: String?, description: String?, imageUrl: String? = null) {
            val shareDialog = ShareDialog(activity)
            shareDialog.show(buildLinkContent(title, description, imageUrl ?: ShareLinks.imageUrl, ShareLinks.shareUrl))
        }

        fun shareLink(fragment: Fragment, title: String?, description: String?, imageUrl: String? = null,
                      callbackManager: CallbackManager, facebookCallback: FacebookCallback<Sharer.Result>) {
            val shareDialog = ShareDialog(fragment)
            shareDialog.registerCallback(callbackManager, facebookCallback)
            shareDialog.show(buildLinkContent(title, description, imageUrl ?: ShareLinks.imageUrl, ShareLinks.shareUrl))
        }

        /**
         * A null image or content URL becomes a null Uri instead of being parsed.
         */
        private fun buildLinkContent(title: String?, description: String?, imageUrl: String?, contentUrl: String?): ShareLinkContent {
            return ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(description)
                    .setImageUrl(if (imageUrl != null) Uri.parse(imageUrl) else null)
                    .setContentUrl(if (contentUrl != null) Uri.parse(contentUrl) else null)
                    .build()
        }

        /**
         * setPackage limits the send to the Instagram app, so the chooser lists only its targets;
         * with a null file the intent carries no stream.
         */
        fun shareToInstagram(context: Context, file: File?) {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "image/*"
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                if (file != null) {
                    val uri = Uri.fromFile(file)
                    putExtra(Intent.EXTRA_STREAM, uri)
                }

                setPackage("com.instagram.android")
            }

            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.event_action_share)))
        }

        fun shareBitmap(context: Context, bitmap: Bitmap?) {
            // A null bitmap still opens the chooser, just with nothing attached.
            val savedBitmap = if (bitmap != null) ImageFiles.toFile(context, ImageFiles.saveBitmap(context, bitmap)) else null
            shareToInstagram(context, savedBitmap)
        }

        fun shareText(context: Context, text: String) {
            // Started without createChooser, so the system's own resolver or default handler picks
            // the target.
            context.startActivity(Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, text)
                type = "text/plain"

            })
        }

        fun getInstagramImageFile(context: Context): File {
            val cachePath = context.externalCacheDir
            val newFile = File(cachePath, "instagram.jpg")

            // if the file does not exist yet, create it
            if (!newFile.exists()) {
                StreamUtils.copyStream(context.assets.open("instagram_share_logo.jpg"), FileOutputStream(newFile))
            }

            return newFile
        }
    }

    /**
     * Fixed URLs used as the link target and default preview image for every Facebook link share.
     */
    private object ShareLinks {
        private const val FB_URL = "https://fb.me/APP_LINK_ID"
        val shareUrl = "https://www.shop.example/"
        val imageUrl = "http://shop.example/build/images/fb_logo.png"
    }
}
