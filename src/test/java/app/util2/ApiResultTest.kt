/*
 * Checks ApiResult against a live backend answer and against raw strings. After the server logs
 * the token out, a later request yields a result with code 3001 that is not a success. Building
 * that result shows its message as a toast, clears the stored token and starts an activity. The
 * raw inputs show that status 0 with code 6000 counts as success, while non-JSON text and null do
 * not.
 */
package app.util2

import com.privetor.http.HttpUtil
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.YourCarApp
import com.privetor.yourcar.backend.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ApiResultTest {

    @Before
    fun setUp() {
        TestBackend.start()
    }

    @Test
    fun loggedOutAnswerSignsTheUserOutAndOpensLogin() {
        val token = TestBackend.loginAs("13700000001")
        YourCarApp.initServices() // as after the user agreed: IM and push start
        ApiServer.call(token, "logout", emptyMap())

        // blockingFirst waits for the request to finish, so the result and its sign-out effects
        // are in place before the assertions.
        val result = ApiResult(HttpUtil.Builder("api/app/v1/msg-records").obGet().blockingFirst())

        assertFalse(result.success)
        assertEquals(3001, result.code)
        assertEquals(result.message, ShadowToast.getTextOfLatestToast())
        assertTrue(UserInfo.token.isNullOrEmpty())
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun successCodesAndFailureMessage() {
        assertTrue(ApiResult("{\"status\":0,\"code\":6000,\"data\":\"x\"}").success)
        val failed = ApiResult("{\"status\":0,\"code\":4000,\"msg\":\"没有了\"}")
        // showFailureToast returns false for the failed result and shows its msg text as a toast.
        assertFalse(failed.showFailureToast(RuntimeEnvironment.getApplication()))
        assertEquals("没有了", ShadowToast.getTextOfLatestToast())
        assertFalse(ApiResult("<html>").success)
        assertFalse(ApiResult(null).success)
    }
}
