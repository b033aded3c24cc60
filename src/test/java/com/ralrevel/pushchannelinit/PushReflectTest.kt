package com.ralrevel.pushchannelinit

import android.content.Intent
import android.os.Bundle
import com.xiaomi.mipush.sdk.MiPushMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class PushReflectTest {

    private fun brand(name: String) {
        ShadowBuild.setBrand(name)
        ShadowBuild.setManufacturer(name)
    }

    @Test
    fun brandIsMatchedOnBrandOrManufacturerIgnoringCase() {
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
        assertEquals("", PushReflect.getPushMsg(Bundle().apply { putString("ext", "null") }, Intent()))
    }

    @Test
    fun oppoFlattensTheWholeBundleWithNestedJson() {
        brand("oppo")
        val bundle = Bundle().apply {
            putString("a", "1")
            putString("ext", "{\"k\":\"v\"}")
        }
        val json = JSONObject(PushReflect.getPushMsg(bundle, Intent()))
        assertEquals("1", json.getString("a"))
        assertEquals("v", json.getJSONObject("ext").getString("k"))
        assertEquals("{}", PushReflect.getPushMsg(Bundle(), Intent()))
    }

    @Test
    fun otherBrandsGiveNothing() {
        brand("samsung")
        assertEquals("", PushReflect.getPushMsg(Bundle().apply { putString("ext", "x") }, Intent().putExtra("ext", "y")))
    }
}
