/*
 * Turns local media files into multipart form uploads and maps the server replies to Image, Video
 * or Audio models. Images are compressed twice by BitmapStore on the computation scheduler before
 * upload; video and audio are sent unchanged with fixed mp4 and aac media types. Each upload
 * passes the request through networkTransformer and maps the reply on the computation scheduler. A
 * null file yields a Single of null rather than an error.
 */
package unnamed

import android.content.Context
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.UploadService
import biz.cylevik.gifteka.models.content.Audio
import biz.cylevik.gifteka.models.content.Image
import biz.cylevik.gifteka.models.content.Video
import biz.cylevik.gifteka.models.toModel
import com.gifteka.R
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.Single
import rx.schedulers.Schedulers
import java.io.File

object MediaUploader {

    private val jpegMediaType = MediaType.parse("image/jpeg")

    private val uploadService = RestApi.createService(UploadService::class.java)

    fun compressImage(context: Context, file: File): Single<File> {
        return Single.fromCallable {
            val compressed = BitmapStore.compressToFile(context, file, 1024, "compressedImage.jpg", 85)
            // A null result from BitmapStore becomes an error with a localized message, so
            // subscribers get onError instead of a null file.
            if (compressed == null)
                throw IllegalStateException(context.getString(R.string.event_compress_photo_fail))
            else
                compressed
        }
    }

    fun compressImageToPath(context: Context, file: File, path: String): Single<File> {
        return Single.fromCallable {
            BitmapStore.compressToPath(context, file, path)
        }
    }

    /**
     * The second compression pass writes to the source file's absolute path. subscribeOn
     * computation runs both compression steps there, and observeOn io then moves the upload
     * request onto the io scheduler.
     */
    fun uploadImage(context: Context, file: File?): Single<Image?> =
        file?.let { srcFile ->
            compressImage(context, file)
                .subscribeOn(Schedulers.computation())
                .flatMap { compressedFile ->
                    compressImageToPath(context, compressedFile, srcFile.absolutePath)
                }
                .map {
                    // A single form part named file, typed image/jpeg and carrying the compressed
                    // file's name.
                    MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", it.name, RequestBody.create(jpegMediaType, it))
                        .build()
                }
                .observeOn(Schedulers.io())
                .flatMap { uploadService.uploadImage(it) }
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map { it.toModel() }
        } ?: Single.just(null)

    fun uploadVideo(file: File?): Single<Video?> =
        file?.let {
            MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("video/mp4"), file))
                .build()
        }?.let {
            // subscribeOn computation sets where the request is subscribed; observeOn io then
            // moves its result onto io before networkTransformer, and the later observeOn maps the
            // reply on computation.
            uploadService.uploadVideo(it)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map { it.toModel() }
        } ?: Single.just(null)

    fun uploadAudio(file: File?): Single<Audio?> =
        file?.let {
            MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("audio/aac"), file))
                .build()
        }?.let {
            uploadService.uploadSound(it)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map { it.toModel() }
        } ?: Single.just(null)
}
