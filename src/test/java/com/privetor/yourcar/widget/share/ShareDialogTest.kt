/*
 * Tests the share board through the Umeng ShareAction test hook, whose SENT list records each
 * share and is cleared before every test. Tapping a platform must share a web card built from the
 * given title, description and link, and toast success. Cancel must close the board without
 * sharing. The invite screen must build its card from the share.inviteFriends entry of the common
 * params.
 */
package com.privetor.yourcar.widget.share

import android.os.Looper
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.util2.UrlConfig
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.module.message.InviteUserActivity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareDialogTest {

    @Before
    fun clearShares() {
        ShareAction.SENT.clear()
    }

    @Test
    fun tappingAPlatformSharesTheMomentThroughUmengAndToastsTheResult() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The third to fifth text arguments are the title, description and link, which are checked
        // below against the web card.
        val popup = ShareDialog.create(activity, "2", "m1", "周末自驾", "去海边看日落",
                "http://127.0.0.1:18080/moment/m1", "http://127.0.0.1:18080/p/m1.png")
        popup.showAtLocation(activity.window.decorView, Gravity.BOTTOM or Gravity.START, 0, 0)

        // The moments item shares to SHARE_MEDIA.WEIXIN_CIRCLE.
        popup.contentView.findViewById<View>(R.id.tv_share_moments).performClick()

        val sent = ShareAction.SENT.single()
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, sent.platform)
        val web = sent.media as UMWeb
        assertEquals("http://127.0.0.1:18080/moment/m1", web.url)
        assertEquals("周末自驾", web.title)
        assertEquals("去海边看日落", web.description)
        // Success is toasted, and the board closes on its own.
        assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast())
        assertFalse(popup.isShowing)
    }

    @Test
    fun cancelClosesTheBoardWithoutSharing() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val popup = ShareDialog.create(activity, "2", "m1", "t", "c", "http://127.0.0.1:18080/m", "")
        popup.showAtLocation(activity.window.decorView, Gravity.BOTTOM or Gravity.START, 0, 0)

        popup.contentView.findViewById<View>(R.id.tv_share_cancel).performClick()

        assertTrue(ShareAction.SENT.isEmpty())
        assertFalse(popup.isShowing)
    }

    @Test
    fun inviteFriendsSharesTheInviteCardOfTheCommonParams() {
        TestBackend.start()
        // Sets the share entry on the server, then loads the common params straight from the
        // backend into UrlConfig, without the app's start-up request.
        ApiServer.setCommonParam("share", """{"inviteFriends":{"title":"来一起玩车","subTitle":"邀请你加入",
            "shareUrl":"http://127.0.0.1:18080/invite","picUrl":"http://127.0.0.1:18080/invite.png"}}""")
        UrlConfig.commonParams = JSONObject(ApiServer.call(null, "common-params", emptyMap())).get("data").toString()
        val activity = Robolectric.buildActivity(InviteUserActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.iv_qq).performClick()
        // Runs posted main-looper work so the share and its toast complete before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        val sent = ShareAction.SENT.single()
        assertEquals(SHARE_MEDIA.QQ, sent.platform)
        val web = sent.media as UMWeb
        assertEquals("http://127.0.0.1:18080/invite", web.url)
        assertEquals("来一起玩车", web.title)
        // subTitle becomes the share text, not the card's description, and picUrl becomes the
        // card's thumbnail.
        assertEquals("邀请你加入", sent.text)
        assertEquals("http://127.0.0.1:18080/invite.png", (web.thumb as UMImage).url)
        assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast())
    }
}
