package com.ralrevel.pushchannelinit

import android.content.Intent
import android.os.Bundle
import app.im.login.IMLoginHelp
import app.util2.UserInfo
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.tencent.imsdk.TIMManager
import com.xiaomi.mipush.sdk.MiPushMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class PushReflectTest {

    /**
     * Both fields are set, so the brand is seen whichever of the two PushReflect reads.
     */
    private fun brand(name: String) {
        ShadowBuild.setBrand(name)
        ShadowBuild.setManufacturer(name)
    }

    @Test
    fun eachBrandRegistersItsOwnChannelWhoseTokenReachesImOfflinePush() {
        TestBackend.start()
        TIMManager.getInstance().reset()
        UserInfo.clear()
        val app = RuntimeEnvironment.getApplication()
        IMLoginHelp.clearInfo(app)
        val me = ApiServer.userOf(TestBackend.loginAs("13800000001"))
        IMLoginHelp.loginIfNotLoggedIn(app)
        TestBackend.idleUntil { TIMManager.getInstance().loginUser == me }

        brand("samsung")
        PushReflect.initPushChannel(1L, 2L, 3L, 4L, app, "mi-id", "mi-key", "oppo-key", "oppo-secret")
        TestBackend.idleUntil(1) { true }
        assertNull(TIMManager.getInstance().offlinePushToken)
        // The ids 1 to 4 are passed in the same order as Xiaomi, HUAWEI, vivo and OPPO. A bussid
        // of 2 after the HUAWEI call therefore shows the second id was used.
        for ((name, busiId) in listOf("Xiaomi" to 1L, "HUAWEI" to 2L, "vivo" to 3L, "OPPO" to 4L)) {
            brand(name)
            PushReflect.initPushChannel(1L, 2L, 3L, 4L, app, "mi-id", "mi-key", "oppo-key", "oppo-secret")
            TestBackend.idleUntil { TIMManager.getInstance().offlinePushToken?.bussid == busiId }
            assertFalse(TIMManager.getInstance().offlinePushToken.token.isNullOrEmpty())
        }
    }

    @Test
    fun brandIsMatchedOnBrandOrManufacturerIgnoringCase() {
        // A generic brand with a HUAWEI manufacturer still counts as Huawei, so either field can
        // match. Lower-case brands elsewhere also match, so case is ignored.
        ShadowBuild.setBrand("generic")
        ShadowBuild.setManufacturer("HUAWEI")
        assertTrue(PushReflect.isBrandHuawei())
        assertFalse(PushReflect.isBrandXiaoMi())
        ShadowBuild.setBrand("22c4185e")
        assertTrue(PushReflect.isBrandMeizu())
    }

    @Test
    fun vivoTakesTheIntentExt() {
        brand("vivo")
        val intent = Intent().putExtra("ext", "{\"identifier\":\"u1\"}")
        assertEquals("{\"identifier\":\"u1\"}", PushReflect.getPushMsg(intent.extras!!, intent))
    }

    @Test
    fun xiaomiTakesExtFromTheMessageExtras() {
        brand("Xiaomi")
        val bundle = Bundle().apply { putSerializable("key_message", MiPushMessage("hi", mapOf("ext" to "{\"a\":1}"))) }
        assertEquals("{\"a\":1}", PushReflect.getPushMsg(bundle, Intent()))
    }

    @Test
    fun huaweiTreatsTheTextNullAsAbsent() {
        brand("huawei")
        assertEquals("x", PushReflect.getPushMsg(Bundle().apply { putString("ext", "x") }, Intent()))
        // The literal text null in ext comes back as an empty string.
        assertEquals("", PushReflect.getPushMsg(Bundle().apply { putString("ext", "null") }, Intent()))
    }

    @Test
    fun oppoFlattensTheWholeBundleWithNestedJson() {
        brand("oppo")
        // The quoted value checks that strings are escaped, and ext comes back as a nested object,
        // not a string.
        val bundle = Bundle().apply {
            putString("a", "say \"1\"")
            putString("ext", "{\"k\":\"v\",\"n\":1}")
        }
        val json = JSONObject(PushReflect.getPushMsg(bundle, Intent()))
        assertEquals("say \"1\"", json.getString("a"))
        assertEquals("v", json.getJSONObject("ext").getString("k"))
        assertEquals(1, json.getJSONObject("ext").getInt("n"))
        // An empty bundle gives an empty JSON object.
        assertEquals("{}", PushReflect.getPushMsg(Bundle(), Intent()))
    }

    @Test
    fun otherBrandsGiveNothing() {
        brand("samsung")
        // For samsung, the ext in both the bundle and the intent is ignored.
        assertEquals("", PushReflect.getPushMsg(Bundle().apply { putString("ext", "x") }, Intent().putExtra("ext", "y")))
    }
}
