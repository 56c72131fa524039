/*
 * Drives the greeting editor screen. Adding or editing a greeting can first upload a media file,
 * then calls the greetings service with the uploaded content's id and reports the result or an
 * error to the view. Both chains show the loading dialog before subscribing and hide it after
 * either outcome. The flatMap step writes the uploaded media into local variables, and the success
 * callback reads them so the view gets the greeting with its image, video or sound filled in. A
 * separate path loads a video preview and drops its errors.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.ContentType
import biz.cylevik.gifteka.data.network.services.GreetingsService
import biz.cylevik.gifteka.data.network.services.UploadService
import biz.cylevik.gifteka.models.Greeting
import biz.cylevik.gifteka.models.content.Audio
import biz.cylevik.gifteka.models.content.Content
import biz.cylevik.gifteka.models.content.Image
import biz.cylevik.gifteka.models.content.Video
import com.gifteka.R
import java.io.File
import rx.Single
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class GreetingEditorPresenter(view: GreetingEditorView, private val context: Context) : BasePresenter<GreetingEditorPresenter.GreetingEditorView>(view) {

    private val greetingsService = RestApi.createService(GreetingsService::class.java)
    private val uploadService = RestApi.createService(UploadService::class.java)

    interface GreetingEditorView : BaseView {
        fun showGreetingAdded(greeting: Greeting)
        fun showGreetingEdited(greeting: Greeting)
        fun showVideo(videoClip: VideoClip)
    }

    // Uploads the file for the given content type; emits null when there is nothing to upload.
    private fun uploadContent(file: File?, contentType: ContentType?): Single<*> {
        // Only image uploads also get the context. Any other contentType, including null, yields a
        // null emission even when a file is given, so the greeting is sent without content.
        return when (contentType) {
            ContentType.IMAGE -> MediaUploader.uploadImage(context, file)
            ContentType.VIDEO -> MediaUploader.uploadVideo(file)
            ContentType.SOUND -> MediaUploader.uploadAudio(file)
            else -> Single.just(null)
        }
    }

    fun addCongratulation(text: String, url: String, file: File?, contentType: ContentType?, categoryId: Int) {
        // These are written inside flatMap on the io thread and read in onSuccess on the main
        // thread. flatMap finishes before onSuccess runs, so onSuccess sees the uploaded object or
        // null.
        var image: Image? = null
        var audio: Audio? = null
        var video: Video? = null

        val contentRequest = uploadContent(file, contentType)
        view.showLoadingDialog()
        contentRequest
            .observeOn(Schedulers.io())
            .flatMap { content ->
                var contentId: Int? = null
                // With no upload, the content id stays null and no media variable is set. If the
                // content's type does not match contentType, the cast throws and the Single
                // delivers the exception to onError.
                if (content != null) {
                    contentId = (content as Content).id
                    when (contentType) {
                        ContentType.IMAGE -> image = content as Image
                        ContentType.VIDEO -> video = content as Video
                        ContentType.SOUND -> audio = content as Audio
                        else -> {
                        }
                    }
                }
                greetingsService.addCongratulation(text, url, contentId, contentType?.value, categoryId)
            }
            .subscribeOn(Schedulers.io())
            .compose(networkTransformer())
            .observeOn(Schedulers.computation())
            .map(GreetingWithUserMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate { view.hideLoadingDialog() }
            .subscribe(object : SingleSubscriber<Greeting>() {
                override fun onSuccess(value: Greeting?) {
                    // GreetingWithUserMapper has already set the current user as creator on the
                    // server greeting. Here it is overlaid with the locally held media and
                    // contentType before display, and value!! requires the mapped Single not to
                    // emit null.
                    view.showGreetingAdded(value!!.copy(
                            photo = image,
                            file = video,
                            sound = audio,
                            contentType = contentType
                    ))
                }

                // An ApiException keeps its own code and message. Any other error is logged and
                // shown as code -1 with the generic data loading message from resources.
                override fun onError(error: Throwable) {
                    view.apply {
                        when (error) {
                            is ApiException -> showError(error.code, error.message)
                            else -> {
                                Log.d("Network", error.message, error)
                                val apiError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                showError(apiError.code, apiError.message)
                            }
                        }
                    }
                }
            })
    }

    fun editGreeting(greeting: Greeting, text: String, url: String, file: File?, contentType: ContentType?) {
        // Editing starts from the greeting's current media, so an edit without a new upload keeps
        // them.
        var image: Image? = greeting.photo
        var audio: Audio? = greeting.sound
        var video: Video? = greeting.file
        // Example: with photo id 5 and no new file, 5 is sent. Uploading a video with id 9 sends 9
        // instead and replaces only video, leaving image as it was.
        var finalContentId: Int? = greeting.photo?.id ?: greeting.file?.id
        val contentRequest = uploadContent(file, contentType)
        view.showLoadingDialog()
        contentRequest
                .observeOn(Schedulers.io())
                .flatMap { content ->
                    if (content != null) {
                        finalContentId = (content as Content).id
                        when (contentType) {
                            ContentType.IMAGE -> image = content as Image
                            ContentType.SOUND -> audio = content as Audio
                            ContentType.VIDEO -> video = content as Video
                            else -> {
                            }
                        }
                    }
                    greetingsService.editGreeting(greeting.id, text, url, finalContentId, contentType?.value)
                }
            .compose(networkTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate { view.hideLoadingDialog() }
            .subscribe(object : SingleSubscriber<Boolean?>() {
                override fun onSuccess(value: Boolean?) {
                    // The view gets the caller's text and url plus the final media rather than a
                    // server copy, and the returned Boolean is not used.
                    view.showGreetingEdited(greeting.copy(
                            text = text,
                            url = url,
                            photo = image,
                            file = video,
                            sound = audio,
                            contentType = contentType
                    ))
                }

                override fun onError(error: Throwable) {
                    view.apply {
                        when (error) {
                            is ApiException -> showError(error.code, error.message)
                            else -> {
                                Log.d("Network", error.message, error)
                                val apiError = ApiException(-1, MainApp.instance.applicationContext.getString(R.string.data_loading_error_message))
                                showError(apiError.code, apiError.message)
                            }
                        }
                    }
                }
            })
    }

    /**
     * The preview is built on the computation scheduler and shown on the main thread. Failures go
     * to ErrorIgnorer, so nothing reaches the view on error.
     */
    fun loadVideo(uri: Uri) {
        VideoPreviews.loadPreview(context, uri)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action1 { view.showVideo(it) }, ErrorIgnorer)
    }
}
