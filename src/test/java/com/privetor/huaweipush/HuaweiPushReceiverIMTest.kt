/*
 * Checks that, of the receiver's two onToken forms, only the one given a Bundle hands the token to
 * the static offlinePush hook. The test swaps that hook for a recorder and clears it afterwards.
 */
package com.privetor.huaweipush

import android.content.Context
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HuaweiPushReceiverIMTest {

    @Test
    fun onlyTheBundleFormOfOnTokenPassesTheTokenOn() {
        val tokens = mutableListOf<String?>()
        HuaWeiPushConfig.offlinePush = { _, token -> tokens.add(token) }
        val ctx = RuntimeEnvironment.getApplication() as Context
        val receiver = HuaweiPushReceiverIM()
        receiver.onToken(ctx, "t1")
        receiver.onToken(ctx, "t2", Bundle())
        assertEquals(listOf("t2"), tokens)
        HuaWeiPushConfig.offlinePush = null
    }
}
