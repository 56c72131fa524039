/*
 * Loads the signed-in account's user for the user-actions flow. The request runs on the io
 * scheduler, passes through the network transformer and is mapped to a User on the computation
 * scheduler.
 */
package unnamed

import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.AuthService
import biz.cylevik.gifteka.models.users.User
import rx.Single
import rx.schedulers.Schedulers

class MyUserPresenter(view: UserActionsPresenter.UserActionsView)
    : UserActionsPresenter(view) {

    private val authService = RestApi.createService(AuthService::class.java)

    /**
     * userId is not used, because getMyself takes no id.
     */
    override fun requestUser(userId: Int): Single<User> {
        return authService.getMyself()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .compose(networkTransformer())
                .observeOn(Schedulers.computation())
                .map(MyUserMapper)
    }
}
