/*
 * Rx side-effect action that replaces the current user's photo in AuthManager with the given
 * image. If there is no current user, it stores null.
 */
package unnamed

import biz.cylevik.gifteka.models.content.Image
import rx.functions.Action1

object UserPhotoUpdater : Action1<Image?> {

    override fun call(image: Image?) {
        updateUserPhoto(image)
    }

    fun updateUserPhoto(image: Image?) {
        val user = AuthManager.getCurrentUser()
        AuthManager.setCurrentUser(user?.copy(photo = image))
    }
}
