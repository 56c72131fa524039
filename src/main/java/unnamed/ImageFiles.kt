/*
 * Writes a Bitmap to a JPEG temp file in the app's cache, or copies a file into the external
 * cache.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object ImageFiles {

    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap): File {
        // createTempFile inserts a unique part between the prefix and the suffix, so repeated
        // saves do not collide.
        val file = File.createTempFile("IMG_", ".jpg", context.cacheDir)
        // Quality is 90; use closes the stream even if compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /**
     * Copies the file into the external cache, where other apps can read it.
     */
    @JvmStatic
    fun toFile(context: Context, file: File): File {
        // The source's name is kept, so a file with that name already in the external cache is
        // overwritten.
        val newFile = File(context.externalCacheDir, file.name)
        StreamUtils.copyStream(FileInputStream(file), FileOutputStream(newFile))
        return newFile
    }
}
