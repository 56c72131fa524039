/*
 * Saves profile edits and, when a photo file is given, uploads it and links it to the profile,
 * reporting to a ProfileEditView. saveProfile sends the names, stores the returned user through
 * AuthManager, and then either shows that user or hands off to uploadPhoto. uploadPhoto stores the
 * new image in the current user and calls editPhoto, which links the image id and shows the final
 * user. The loading dialog opened at the start stays up across these steps and is hidden once, on
 * the last success or on the first error. Errors that occur after the names are saved call
 * showError with a third argument of false.
 */
package unnamed

import android.content.Context
import android.util.Log
import biz.cylevik.gifteka.MainApp
import biz.cylevik.gifteka.data.network.ApiException
import biz.cylevik.gifteka.data.network.MyUserResponse
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.services.EditProfileRequest
import biz.cylevik.gifteka.data.network.services.ImageResponse
import biz.cylevik.gifteka.data.network.services.ProfileService
import biz.cylevik.gifteka.models.content.Image
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.MyUser
import com.gifteka.R
import rx.SingleSubscriber
import rx.functions.Action1
import rx.functions.Func1
import java.io.File

class ProfileEditPresenter(
    view: ProfileEditView
) : BasePresenter<ProfileEditPresenter.ProfileEditView>(view) {

    private val profileService = RestApi.createService(ProfileService::class.java)

    fun saveProfile(
        firstName: String,
        lastName: String?,
        context: Context,
        file: File?
    ) {
        view.showLoadingDialog()
        // UserSaver runs on the main scheduler before onSuccess, so AuthManager.getCurrentUser()
        // already holds the saved user when the view is called.
        profileService.editProfile(EditProfileRequest(firstName, lastName))
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer<MyUserResponse>())
            .observeOn(RxSchedulers.computation())
            .map(ProfileUserMapper)
            .observeOn(RxSchedulers.mainThread())
            .doOnSuccess(UserSaver)
            .subscribe(object : SingleSubscriber<MyUser>() {
                override fun onSuccess(value: MyUser?) {
                    // Without a file the save is finished. With a file, the dialog stays open and
                    // the saved user is carried on to the photo steps.
                    if (file == null) {
                        view.hideLoadingDialog()
                        view.showUser(value!!)
                    } else {
                        uploadPhoto(value!!, context, file)
                    }
                }

                override fun onError(error: Throwable) {
                    // Each error branch hides the dialog itself, since this chain has no
                    // doAfterTerminate.
                    when (error) {
                        is ApiException -> {
                            view.hideLoadingDialog()
                            view.showError(error.code, error.message)
                        }
                        else -> {
                            Log.d("Network", error.message, error)
                            view.hideLoadingDialog()
                            view.showError(
                                -1,
                                MainApp.instance.applicationContext.getString(
                                    R.string.data_loading_error_message
                                )
                            )
                        }
                    }
                }
            })

    }

    private fun uploadPhoto(user: MyUser, context: Context, file: File) {
        // MediaUploader's Single is observed on main, so PhotoUpdater changes AuthManager's user
        // on the main thread before onSuccess starts the link request.
        MediaUploader.uploadImage(context, file)
            .observeOn(RxSchedulers.mainThread())
            .doOnSuccess(PhotoUpdater)
            .subscribe(object : SingleSubscriber<Image?>() {
                override fun onSuccess(value: Image?) {
                    // The upload result is asserted non-null, and only its id is sent on to
                    // editPhoto.
                    editPhoto(user, value!!.id)
                }

                override fun onError(error: Throwable) {
                    when (error) {
                        is ApiException -> {
                            view.hideLoadingDialog()
                            // false is passed here and in editPhoto, but not in saveProfile, where
                            // the names had not yet been saved.
                            view.showError(error.code, error.message, false)
                        }
                        else -> {
                            Log.d("Network", error.message, error)
                            view.hideLoadingDialog()
                            view.showError(
                                -1,
                                MainApp.instance.applicationContext.getString(
                                    R.string.data_loading_error_message
                                ),
                                false
                            )
                        }
                    }
                }
            })
    }

    private fun editPhoto(user: MyUser, id: Int) {
        // doAfterTerminate hides the dialog on both outcomes, closing the one opened in
        // saveProfile.
        profileService.editPhoto(id)
            .subscribeOn(RxSchedulers.io())
            .compose(networkTransformer<ImageResponse>())
            .observeOn(RxSchedulers.computation())
            .map(PhotoResponseMapper)
            .observeOn(RxSchedulers.mainThread())
            .doAfterTerminate { view.hideLoadingDialog() }
            .subscribe(object : SingleSubscriber<Image>() {
                // Shows the user returned by editProfile with the newly linked photo.
                override fun onSuccess(value: Image?) {
                    view.showUser(user.copy(photo = value))
                }

                override fun onError(error: Throwable) {
                    when (error) {
                        is ApiException -> {
                            view.showError(error.code, error.message, false)
                        }
                        else -> {
                            Log.d("Network", error.message, error)
                            view.showError(
                                -1,
                                MainApp.instance.applicationContext.getString(
                                    R.string.data_loading_error_message
                                ),
                                false
                            )
                        }
                    }
                }
            })
    }

    /**
     * These Func1 and Action1 objects are stateless singletons used as the steps of the chains
     * above.
     */
    object ProfileUserMapper : Func1<MyUserResponse, MyUser> {
        override fun call(t: MyUserResponse): MyUser {
            return t.toModel()
        }
    }

    object PhotoResponseMapper : Func1<ImageResponse, Image> {
        override fun call(t: ImageResponse): Image {
            return t.toModel()
        }
    }

    object UserSaver : Action1<MyUser> {
        override fun call(t: MyUser) {
            AuthManager.setCurrentUser(t)
        }
    }

    /**
     * Replaces only the photo of the stored user; when getCurrentUser gives null, null is passed
     * to setCurrentUser. It runs before editPhoto, so the stored user already has the new image
     * even if linking it then fails.
     */
    object PhotoUpdater : Action1<Image?> {
        override fun call(t: Image?) {
            val user = AuthManager.getCurrentUser()
            AuthManager.setCurrentUser(user?.copy(photo = t))
        }
    }

    /**
     * showUser receives the saved user, with the new photo attached when a file was given.
     */
    interface ProfileEditView : BaseView {
        fun showUser(user: MyUser)
    }

    companion object {
        private val TAG = PreferencePresenter::class.java.simpleName
    }
}
