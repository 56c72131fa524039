/*
 * Under Robolectric, asserts that AppStart.launch() yields an EnterActivity in which each of the
 * five listed views is VISIBLE.
 */
package biz.cylevik.gifteka

import android.view.View
import biz.cylevik.gifteka.ui.auth.EnterActivity
import com.gifteka.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInScreenTest {

    @Test
    fun launcherShowsSignInScreen() {
        val activity = AppStart.launch()
        assertTrue(activity is EnterActivity)
        for (id in listOf(R.id.vgEmailSelect, R.id.vgPhoneSelect, R.id.etLogin, R.id.btnEnter, R.id.btnFacebook)) {
            // A missing view gives null here, so reading visibility throws rather than failing
            // assertEquals.
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
    }
}
