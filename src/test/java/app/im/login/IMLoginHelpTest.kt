/*
 * Checks the IM sign-in helper against the test backend and the SDK's TIMManager. Setup starts the
 * backend, resets the SDK and clears both the app user and the helper's stored id and sig, so
 * every case begins signed out of both. The cases cover signing in with the backend's sig and
 * refetching when the cached sig is expired. They also cover switching users after a logout,
 * reporting a failed sig request through LoginCall, and doing nothing when no user is signed in.
 */
package app.im.login

import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.im.base.common.AppConfig
import app.util.getString
import app.util.putString
import app.login.helper.LoginHelper
import app.util2.UserInfo
import com.privetor.yourcar.YourCarApp
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.tencent.imsdk.TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IMLoginHelpTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.start()
        TIMManager.getInstance().reset()
        UserInfo.clear()
        IMLoginHelp.clearInfo(context)
    }

    @Test
    fun appStartLogsTheSignedInUserIntoImWithTheBackendSig() {
        val me = ApiServer.userOf(TestBackend.loginAs("13800000001"))
        IMLoginHelp.initIM(context)
        // The login is asynchronous. The SDK's login user is polled until it equals the backend's
        // user id for the token.
        TestBackend.idleUntil { TIMManager.getInstance().loginUser == me }
        assertTrue(IMLoginHelp.isLoggedIn(context))
        assertEquals(me, getString(context, IMLoginHelp.getIdentifyKey()))
        assertEquals(me, AppConfig.getUserId())
    }

    @Test
    fun anExpiredCachedSigIsFetchedAgainOnce() {
        IMLoginHelp.initIM(context)
        val token = TestBackend.loginAs("13800000001")
        val me = ApiServer.userOf(token)!!
        // A stored id paired with an expired sig. The helper must fetch a fresh sig and store it
        // in place of the cached one.
        putString(context, IMLoginHelp.getIdentifyKey(), me)
        putString(context, IMLoginHelp.getSigKey(), "expired-sig")
        IMLoginHelp.loginIfNotLoggedIn(context)
        TestBackend.idleUntil { TIMManager.getInstance().loginUser == me }
        assertNotEquals("expired-sig", getString(context, IMLoginHelp.getSigKey()))
    }

    @Test
    fun afterALogoutTheNextUserSignsIntoImAsThemselves() {
        val first = ApiServer.userOf(TestBackend.loginAs("13800000001"))
        YourCarApp.initServices()
        TestBackend.idleUntil { TIMManager.getInstance().loginUser == first }
        // Logout must drop the first user's IM state, or loginIfNotLoggedIn could see an existing
        // login and never sign the second user in.
        LoginHelper.logout(context)
        val second = ApiServer.userOf(TestBackend.loginAs("13800000002"))
        IMLoginHelp.loginIfNotLoggedIn(context)
        TestBackend.idleUntil { TIMManager.getInstance().loginUser == second }
    }

    @Test
    fun aSigRequestThatFailsReachesTheLoginCallback() {
        TestBackend.loginAs("13800000001")
        // With the server stopped the sig request fails, and that failure must reach onFailure
        // with a message.
        ApiServer.stop()
        var failure: String? = null
        IMLoginHelp.loginIM(context, object : IMLoginHelp.LoginCall {
            override fun onSuccess() {}
            override fun onFailure(msg: String) { failure = msg }
        })
        TestBackend.idleUntil { failure != null }
    }

    @Test
    fun nobodySignedInMeansNoImLogin() {
        IMLoginHelp.loginIfNotLoggedIn(context)
        // Gives queued work a chance to run before checking that no login happened and no usersig
        // request was posted.
        TestBackend.idleUntil(1) { true }
        assertEquals("", TIMManager.getInstance().loginUser)
        assertTrue(ApiServer.posted("usersig").isEmpty())
    }
}
