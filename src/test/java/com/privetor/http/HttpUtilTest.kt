/*
 * Sends requests through HttpUtil to a fresh backend and checks what arrives there. The test looks
 * at the user the token names, the common parameters and the sn signature, which signed()
 * recomputes from the received parameters.
 */
package com.privetor.http

import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.ralrevel.crypt.Crypt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HttpUtilTest {

    @Before
    fun setUp() {
        TestBackend.start()
    }

    private fun signed(params: Map<String, String>): String {
        val origin = StringBuilder()
        // every signed key is sent: a null (uuid before login) goes out as an empty value
        assertTrue(params.keys.containsAll(COMMON))
        // The signature covers every key except sn, user_id and keys starting with an underscore,
        // in sorted order, each key followed by its value; {a=1, ts=9} gives a1ts9 before
        // encryption.
        for (key in params.keys.filter { it != "sn" && !it.startsWith("_") && it != "user_id" }.toSortedSet()) {
            origin.append(key).append(params[key])
        }
        return Crypt.encryptText(RuntimeEnvironment.getApplication(), origin.toString())
    }

    companion object {
        val COMMON = listOf("os_version", "os", "app_type", "app_version", "device_id", "device", "channel", "uuid", "device_token", "ts")
    }

    @Test
    fun signedInRequestCarriesTokenAndSignedCommonParams() {
        val token = TestBackend.loginAs("13600000001")
        // This is the path form of the Builder; blockingFirst waits for the answer, so the backend
        // has recorded the post before it is read.
        HttpUtil.Builder("api/app/v1/post-moment").param("content", "你好").obPost().blockingFirst()

        val seen = ApiServer.posted("post-moment").single()
        assertEquals(ApiServer.userOf(token), seen["user_id"])
        assertEquals("你好", seen["content"])
        for (key in listOf("os", "app_type", "device_id", "channel", "ts")) {
            assertFalse(key, seen[key].isNullOrEmpty())
        }
        assertEquals(signed(seen), seen["sn"])
    }

    @Test
    fun anonymousRequestSendsNoUser() {
        // Without a login no user_id is sent and uuid arrives empty; the Int 1 arrives as the
        // string 1.
        HttpUtil.Builder().url("api/app/v1/users-configs").param("a", 1).obGet().blockingFirst()
        val seen = ApiServer.posted("users-configs").single()
        assertNull(seen["user_id"])
        assertEquals("", seen["uuid"])
        assertEquals("1.1.2", seen["app_version"])
        assertEquals("1", seen["a"])
        assertEquals(signed(seen), seen["sn"])
    }
}
