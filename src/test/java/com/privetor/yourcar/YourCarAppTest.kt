/*
 * Checks the application's start-up request for common parameters against a backend started before
 * the class, running the main looper until UrlConfig is filled.
 */
package com.privetor.yourcar

import app.util2.UrlConfig
import com.privetor.yourcar.backend.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YourCarAppTest {

    companion object {
        /** Before the application is created, so its start-up request reaches this backend. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            TestBackend.start()
            // The value is a JSON string literal, quotes included, and getServicePhone must return
            // it without them.
            ApiServer.setCommonParam("service_phone", "\"400-800-1234\"")
        }
    }

    @Test
    fun startUpFetchesCommonParamsIntoUrlConfig() {
        UrlConfig.commonParams = ""
        TestBackend.idleUntil { UrlConfig.commonParams.isNotEmpty() }
        assertEquals("400-800-1234", UrlConfig.getServicePhone())
        assertTrue(UrlConfig.cityUrl.startsWith(ApiServer.baseUrl()))
        assertEquals("android", ApiServer.posted("common-params").last()["os"])
    }
}
