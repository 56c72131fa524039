package unnamed

import biz.cylevik.gifteka.data.network.networkTransformer
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.AuthService
import biz.cylevik.gifteka.models.users.User
import rx.Single

class MyUserPresenter(view: UserActionsPresenter.UserActionsView)
    : UserActionsPresenter(view) {

    private val authService = RestApi.createService(AuthService::class.java)

    /**
     * userId is ignored; this always fetches the signed-in account.
     */
    override fun requestUser(userId: Int): Single<User> {
        return authService.getMyself()
                .subscribeOn(bxy.b())
                .observeOn(bxy.a())
                .compose(networkTransformer())
                .observeOn(bxy.a())
                .map(MyUserMapper)
    }
}
