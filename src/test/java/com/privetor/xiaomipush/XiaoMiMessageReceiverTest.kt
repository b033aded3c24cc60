/*
 * Feeds the receiver command results and records what reaches the static offlinePush hook. A
 * register with a nonzero result passes null, and a register with result 0 stores its argument.
 * Later commands pass that stored id on, not their own argument.
 */
package com.privetor.xiaomipush

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XiaoMiMessageReceiverTest {

    @Test
    fun onlyASuccessfulRegisterSetsTheIdThatEveryCommandPassesOn() {
        val tokens = mutableListOf<String?>()
        XiaoMiPushConfig.offlinePush = { _, token -> tokens.add(token) }
        val ctx = RuntimeEnvironment.getApplication() as Context
        val receiver = XiaoMiMessageReceiver()
        receiver.onCommandResult(ctx, MiPushCommandMessage("register", listOf("bad"), 1L))
        receiver.onCommandResult(ctx, MiPushCommandMessage("register", listOf("reg-1"), 0L))
        receiver.onCommandResult(ctx, MiPushCommandMessage("set-alias", listOf("me"), 0L))
        assertEquals(listOf(null, "reg-1", "reg-1"), tokens)
        XiaoMiPushConfig.offlinePush = null
    }
}
