/*
 * Checks the app's Retrofit service interfaces against the backend replacement. Interfaces are
 * found by scanning compiled classes. Each method is called through a RestApi proxy with generated
 * arguments, and each failure is sorted by its innermost cause into tolerated or reported. A
 * second test runs sign-up by code from start to end and checks that the session returns the same
 * user.
 */
package biz.cylevik.gifteka

import biz.cylevik.gifteka.data.network.BaseResponse
import biz.cylevik.gifteka.data.network.MyUserResponse
import biz.cylevik.gifteka.data.network.NetworkConst
import biz.cylevik.gifteka.data.network.RestApi
import biz.cylevik.gifteka.data.network.services.AuthService
import biz.cylevik.gifteka.data.network.services.CheckAccountFormResponse
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.http.GET
import retrofit2.http.Url
import rx.Single
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/** Every service method passes Retrofit and reaches a route of the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {

    /** The service interfaces, found among the compiled classes. */
    private fun services(): List<Class<*>> {
        // The path is relative, so the test must run with the project root as the working
        // directory.
        val root = File("target/classes")
        val pattern = Regex("biz/cylevik/gifteka/data/(network/services/\\w+Service|feed/FeedService|feed/notifications/NotificationsService)\\.class")
        // invariantSeparatorsPath uses '/' on every OS, which lets the regex and the dot
        // replacement work on Windows too.
        return root.walk().map { it.relativeTo(root).invariantSeparatorsPath }.filter { pattern.matches(it) }
            .map { Class.forName(it.removeSuffix(".class").replace('/', '.')) }.filter { it.isInterface }.toList()
    }

    /** A link that the app is handed for a bare @POST with @Url, by the method that takes it. */
    private val links = mapOf("completeEnter" to "auth/completeEnter", "confirmUpdateEmail" to "auth/ConfirmUpdateEmail",
        "approvePayment" to "Paypal/ApprovePayment", "getAddressByCoordinates" to "maps/api/geocode/json")

    private fun dummy(method: Method, i: Int): Any? =
        if (method.parameterAnnotations[i].any { it is Url }) NetworkConst.BASE_URL + links.getValue(method.name)
        else dummy(method.parameterTypes[i])

    /** A value of this type: "1", 1, true, a one-item list, or an object built from its smallest constructor. */
    private fun dummy(type: Class<*>): Any? {
        return when {
            type == String::class.java -> "1"
            type == Int::class.javaPrimitiveType || type == Integer::class.java -> 1
            type == Long::class.javaPrimitiveType || type == java.lang.Long::class.java -> 1L
            type == Double::class.javaPrimitiveType || type == java.lang.Double::class.java -> 1.0
            type == Boolean::class.javaPrimitiveType || type == java.lang.Boolean::class.java -> true
            // Matches parameters declared as ArrayList, List, Collection or Iterable.
            type.isAssignableFrom(ArrayList::class.java) -> arrayListOf(1)
            type.isAssignableFrom(HashMap::class.java) -> hashMapOf("a" to "1")
            type == RequestBody::class.java -> RequestBody.create(MediaType.parse("image/png"), ByteArray(1))
            type == MultipartBody.Part::class.java ->
                MultipartBody.Part.createFormData("file", "a.png", RequestBody.create(MediaType.parse("image/png"), ByteArray(1)))
            type.isEnum -> type.enumConstants[0]
            else -> type.constructors.minByOrNull { it.parameterCount }!!.let { c -> c.newInstance(*Array(c.parameterCount) { dummy(c.parameterTypes[it]) }) }
        }
    }

    /**
     * Unwraps reflection and Rx wrappers down to the real cause. HttpException is a
     * RuntimeException too, so it is excluded to stop there.
     */
    private fun cause(e: Throwable): Throwable =
        if (e is InvocationTargetException || (e is RuntimeException && e !is HttpException && e.cause != null)) cause(e.cause!!) else e

    @Test
    fun everyServiceMethodIsAcceptedAndReachesARoute() {
        TestBackend.backend
        val services = services()
        // Guards against a scan that found little or nothing, e.g. when run from the wrong
        // directory.
        assertTrue("service interfaces found: ${services.size}", services.size >= 25)
        val faults = mutableListOf<String>()
        var calls = 0
        for (service in services) {
            val proxy = RestApi.createService(service)
            for (method in service.declaredMethods) {
                calls++
                val external = method.getAnnotation(GET::class.java)?.value?.startsWith("https://") == true
                val name = "${service.simpleName}.${method.name}"
                val args = Array(method.parameterCount) { dummy(method, it) }
                try {
                    (method.invoke(proxy, *args) as Single<*>).toBlocking().value()
                } catch (t: Throwable) {
                    when (val e = cause(t)) {
                        is HttpException -> if (e.code() != 401) faults += "$name: HTTP ${e.code()}"
                        is IllegalArgumentException -> faults += "$name: Retrofit: ${e.message}"
                        is IOException -> if (!external) faults += "$name: $e"
                        else -> faults += "$name: $e"
                    }
                }
            }
        }
        println("== $calls service methods called")
        assertTrue(faults.joinToString("\n"), faults.isEmpty())
    }

    @Test
    fun signUpByCodeAnswersWithAUser() {
        val backend = TestBackend.backend
        val auth = RestApi.createService(AuthService::class.java)
        // The fixed address must not already be registered, or isExist is true and the test fails.
        val login = "t4-signup@example.com"
        val account: BaseResponse<CheckAccountFormResponse> = auth.checkAccount(login).toBlocking().value()
        assertNull(account.error)
        assertFalse(account.result.isExist)
        val token = auth.enter(login).toBlocking().value().result
        assertNotNull(token)
        val user: BaseResponse<MyUserResponse> = auth.completeEnter(backend.lastCode(login), token).toBlocking().value()
        assertNull(user.error)
        assertEquals(login, user.result.email)
        // getMyself carries no login, so a matching id shows that completeEnter left a session on
        // RestApi's client.
        assertEquals(user.result.id, auth.getMyself().toBlocking().value().result.id)
    }
}
