/*
 * Robolectric tests of carrier sign-in through AuthLoginManager.preStart and
 * CarrierAuthManager.checkAndStart. setUp clears the tokens set on the carrier helpers and
 * initialises both managers and TokenManager with one key. It routes every callback into a queue
 * as its code, followed by the result text when there is one. Each test sets the stored settings,
 * the SIM operator and the helper tokens, starts a flow on a single-thread executor and takes
 * results in order. nextToken decrypts a result's token, so a test can check which helper's token
 * it carries.
 */
package app.auth

import android.telephony.TelephonyManager
import android.util.Base64
import app.util.AesUtils
import app.util.PrefsStore
import cn.com.chinatelecom.account.api.CtAuth
import com.cmic.sso.sdk.auth.AuthnHelper
import com.sdk.mobile.manager.login.cucc.UiOauthManager
import com.sdk.mobile.manager.oauth.cucc.OauthManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class CarrierSignInTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * One worker thread, so submitted tasks run in the order they were given.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Filled from callback threads and drained by the test thread; poll blocks until an entry
     * arrives or the timeout passes.
     */
    private val results = LinkedBlockingQueue<String>()

    @Before
    fun setUp() {
        // These tokens are set on the classes themselves, so each test starts with none.
        AuthnHelper.setToken(null); UiOauthManager.setToken(null); OauthManager.setToken(null); CtAuth.setToken(null, null)
        AuthLoginManager.getInstance().init(ctx, AuthnHelper(), KEY)
        TokenManager.getInstance().init(ctx, KEY)
        CarrierAuthManager.getInstance().init(ctx, AuthnHelper(), KEY)
        AuthLoginManager.getInstance().setCallback(object : AuthLoginManager.LoginCallback {
            // Results with a token are recorded as the code and the result text, split later by
            // nextToken.
            override fun onToken(code: Int, result: String?, token: String?, a: Long, b: Long, c: Long) { results.add("$code $result") }
            // Errors record only their code, which next returns as is.
            override fun onError(code: Int, msg: String?, type: Int, flag: String?, info: String?, a: Long, b: Long, c: Long) { results.add("$code") }
            override fun onDismiss() {}
        })
        CarrierAuthManager.getInstance().setCallback(object : CarrierAuthManager.AuthCallback {
            override fun onStart() {}
            // Callbacks from both managers go to one queue, so a test reads their results in
            // arrival order.
            override fun onResult(code: Int, msg: String?, type: Int, flag: String?, info: String?, cost: Long) { results.add("$code") }
            override fun onEvent(code: Int, result: String?, token: String?, cost: Long) { results.add("$code $result") }
        })
    }

    /**
     * Stores each settings key with the value key-1, e.g. appId becomes appId-1.
     */
    private fun storeSettings() =
        listOf("appId", "cmccAppid", "cmccAppkey", "cuccAppid", "cuccAppkey", "ctccAppid", "ctccAppkey").forEach { PrefsStore.put(ctx, it, "$it-1") }

    /**
     * Starts a sign-in for the named operator on the test's executor.
     */
    private fun signIn(operator: String) = AuthLoginManager.getInstance().preStart(executor, false, "id", "key", operator, 0, 0)

    /**
     * Sets the SIM operator code the telephony service reports.
     */
    private fun simOf(operator: String) = shadowOf(ctx.getSystemService(TelephonyManager::class.java)).setSimOperator(operator)

    /**
     * Throws a NullPointerException when nothing arrives within 10 seconds, which fails the test.
     */
    private fun next(): String = results.poll(10, TimeUnit.SECONDS)!!

    /** The code and the carrier's access code inside the token, e.g. "1000 A1 cm-code". */
    private fun nextToken(): String {
        // Splits at the first space only, so any spaces inside the JSON stay in it.
        val (code, json) = next().split(" ", limit = 2)
        // Splits at the first dash only, because URL-safe Base64 can itself contain dashes.
        val (kind, data) = JSONObject(json).getString("token").split("-", limit = 2)
        val key = AesUtils.deriveKey(KEY)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // The first 16 elements of the derived key form the AES key, and the rest form the IV.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.take(16).toByteArray(), "AES"), IvParameterSpec(key.drop(16).toByteArray()))
        // The kind and the decrypted tk value follow the code; both kind and tk come from the
        // result.
        return "$code $kind " + JSONObject(String(cipher.doFinal(Base64.decode(data, Base64.URL_SAFE)))).getString("tk")
    }

    @Test
    fun signInHandsTheSetCarrierTokenAndRefusesWithoutOne() {
        storeSettings()
        AuthnHelper.setToken("cm-code")
        signIn("CMCC")
        assertEquals("1000 A1 cm-code", nextToken())

        // With the helper token cleared, the same call is expected to end in error 1003.
        AuthnHelper.setToken(null)
        signIn("CMCC") // a second sign-in in the process is heard too
        assertEquals("1003", next())
    }

    @Test
    fun checkAndStartSignsInOnceTheSettingsArrive() {
        AuthnHelper.setToken("cm-code")
        CarrierAuthManager.getInstance().checkAndStart(executor)
        // This empty task finishes only after any work queued ahead of it on the executor.
        executor.submit {}.get() // the first check found no settings
        storeSettings()
        // No further call is made, so the stored settings alone are expected to produce the 2000
        // result.
        assertEquals("2000 A1 cm-code", nextToken())
    }

    @Test
    fun unicomHandsItsTokensToBothFlows() {
        // Both flows run under the same SIM operator setting.
        storeSettings(); simOf("46001")
        UiOauthManager.setToken("cu-page"); OauthManager.setToken("cu-code")
        signIn("CUCC")
        assertEquals("1000 A2 cu-page", nextToken())
        CarrierAuthManager.getInstance().checkAndStart(executor)
        // Each flow returns the token set on its own helper: UiOauthManager's for preStart and
        // OauthManager's for checkAndStart.
        assertEquals("2000 A2 cu-code", nextToken())
    }

    @Test
    fun telecomPreLoginStoresWhatItsSignInUses() {
        storeSettings(); simOf("46003")
        CtAuth.setToken("ct-code", "189****0000")
        // The check runs first, and the later sign-in must return the same token the check
        // produced.
        CarrierAuthManager.getInstance().checkAndStart(executor)
        assertEquals("2000 A3 ct-code", nextToken())
        signIn("CTCC")
        assertEquals("1000 A3 ct-code", nextToken())
    }

    @Test
    fun unicomAndTelecomRefuseWithoutAToken() {
        storeSettings(); simOf("46001")
        signIn("CUCC")
        // With no tokens set, each flow reports its own code.
        assertEquals("1007", next())
        CarrierAuthManager.getInstance().checkAndStart(executor)
        assertEquals("1", next())
        // The same call under another SIM operator setting is expected to give a different code.
        simOf("46003")
        CarrierAuthManager.getInstance().checkAndStart(executor)
        assertEquals("2003", next())
    }

    @Test
    fun aSwitchStoredAsTextEndsTheSignInWithAnError() {
        storeSettings()
        // The switch is stored as text, and the check is expected to end with code 1014.
        PrefsStore.put(ctx, "cmccSwitch", "1")
        CarrierAuthManager.getInstance().checkAndStart(executor)
        assertEquals("1014", next())
    }

    private companion object {
        /**
         * One key serves every init and nextToken's decryption, so tokens from the managers can be
         * read back.
         */
        const val KEY = "yourcar-key"
    }
}
