/*
 * Loads a user by the id it is given, whereas MyUserPresenter fetches only the signed-in account.
 * The request runs on the io scheduler, passes through the network transformer, and
 * OtherUserMapper then turns it into a User on the computation scheduler.
 */
package unnamed

import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.UserService
import biz.cylevik.gifteka.models.users.User
import rx.Single
import rx.schedulers.Schedulers

/**
 * Presenter to request any user from network
 */
class UserProfilePresenter(view: UserActionsPresenter.UserActionsView) : UserActionsPresenter(view) {

    private val userService = RestApi.createService(UserService::class.java)

    override fun requestUser(userId: Int): Single<User> {
        return userService.getUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(OtherUserMapper)
    }

}
