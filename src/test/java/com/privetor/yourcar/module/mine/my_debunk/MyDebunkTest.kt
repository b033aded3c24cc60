/*
 * Robolectric test of 我的吐槽 against TestBackend. setUp posts two moments, the older first, so the
 * list shows the newer at index 0; the test likes it from its row and checks the count both on the
 * backend through likes and in the shown item, then deletes it through the confirmation dialog and
 * checks that both the list and the backend keep only the older one.
 */
package com.privetor.yourcar.module.mine.my_debunk

import android.view.View
import com.branerio.library.RefreshLayout
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.data.find.FindInfo
import com.privetor.yourcar.module.home.answer
import com.privetor.yourcar.module.home.row
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** 我的吐槽: my moments, liked and deleted from their rows. */
@RunWith(RobolectricTestRunner::class)
class MyDebunkTest {
    private lateinit var token: String

    @Before
    fun setUp() {
        TestBackend.start()
        token = TestBackend.loginAs("13800000001")
        answer(token, "post-moment", "content" to "旧的吐槽")
        answer(token, "post-moment", "content" to "新的吐槽")
    }

    /**
     * Like count of one moment, read from the moment-detail answer's data.likeCnt.
     */
    private fun likes(id: String) = answer(token, "moment-detail", "moment_id" to id).getJSONObject("data").getInt("likeCnt")

    @Test
    fun aLikeIsStoredAndADeletedMomentLeavesTheList() {
        val activity = Robolectric.buildActivity(MyDebunkActivity::class.java).setup().get()
        val list = activity.findViewById<RefreshLayout>(R.id.find_list)
        TestBackend.idleUntil { list.list.size == 2 }
        // Index 0 is the moment posted second, so the list is newest first.
        val newest = list.list[0] as FindInfo.Moment
        assertEquals("新的吐槽", newest.content)

        list.recyclerView.row(0).findViewById<View>(R.id.ll_zan).performClick()
        TestBackend.idleUntil { likes(newest.id!!) == 1 }
        // The item object already held by the list must carry the new count, not only the backend.
        assertEquals(1, newest.likeCnt)

        list.recyclerView.row(0).findViewById<View>(R.id.iv_delete).performClick()
        // The delete is done only after the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        TestBackend.idleUntil { list.list.size == 1 }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals("旧的吐槽", (list.list[0] as FindInfo.Moment).content)
        // The backend's moments list must also drop to one entry.
        val left = answer(token, "moments").getJSONObject("data").getJSONArray("moments")
        assertEquals(1, left.length())
    }
}
