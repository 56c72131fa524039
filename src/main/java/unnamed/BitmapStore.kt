/*
 * Re-encodes image files as JPEG. compressToFile shrinks to a maximum side in two steps, a
 * power-of-two sample while decoding and then exact scaling. compressToPath keeps full size at
 * quality 100.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapStore {

    /**
     * Scales the image down so that its longer side is at most maxSide and writes it as a JPEG
     * named fileName in the cache dir. Returns null when the file cannot be decoded or written.
     */
    fun compressToFile(context: Context, file: File, maxSide: Int, fileName: String, quality: Int): File? {
        // This first pass reads only the dimensions, so no pixels are loaded. Unreadable or
        // non-image files give 0 and return null.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

        var sampleSize = 1
        // Doubles the sample while halving it again still leaves the longer side at or above
        // maxSide. For 4000 px and maxSide 1000, 2000 and 1000 pass and 500 fails, so sampleSize
        // is 4 and the decoded side is about 1000.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2
        }
        val decoded = BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inSampleSize = sampleSize })
                ?: return null

        val longerSide = Math.max(decoded.width, decoded.height)
        // Sampling alone can overshoot. For 3000 px with maxSide 1000 the sample is 2, giving
        // 1500, which is then scaled by 1000/1500 to exactly 1000.
        val bitmap = if (longerSide > maxSide) {
            val scale = maxSide.toFloat() / longerSide
            Bitmap.createScaledBitmap(decoded, Math.round(decoded.width * scale), Math.round(decoded.height * scale), true)
        } else {
            decoded
        }

        // A cached file of the same name is overwritten.
        val target = File(context.cacheDir, fileName)
        val written = FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return if (written) target else null
    }

    /**
     * Writes the image of file as a JPEG to path and returns the written file.
     */
    fun compressToPath(context: Context, file: File, path: String): File {
        val target = File(path)
        // Decodes at full size. An undecodable file raises IOException rather than returning null.
        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                ?: throw IOException("Cannot decode image: " + file.absolutePath)
        FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return target
    }
}
