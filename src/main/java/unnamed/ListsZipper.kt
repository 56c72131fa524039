/*
 * Combines three user lists into one Triple as an Rx zip function, so the result comes only once
 * all three have arrived.
 */
package unnamed

import biz.cylevik.gifteka.models.users.User
import rx.functions.Func3

/**
 * Ждём загрузки всех списков запросов
 */
internal object ListsZipper : Func3<List<User>?, List<User>?, List<User>?, Triple<List<User>, List<User>, List<User>>> {
    override fun call(t1: List<User>?, t2: List<User>?, t3: List<User>?): Triple<List<User>, List<User>, List<User>> {
        // Null lists become empty, so (null, [a], null) gives ([], [a], []).
        return Triple(t1 ?: emptyList(), t2 ?: emptyList(), t3 ?: emptyList())
    }
}
