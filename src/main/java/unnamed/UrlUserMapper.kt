/*
 * Wraps MyUserResponse.toModel as an RxJava Func1 for use in map.
 */
package unnamed

import biz.cylevik.gifteka.data.network.MyUserResponse
import biz.cylevik.gifteka.models.toModel
import biz.cylevik.gifteka.models.users.MyUser
import rx.functions.Func1

object UrlUserMapper : Func1<MyUserResponse, MyUser> {
    override fun call(response: MyUserResponse): MyUser = response.toModel()
}
