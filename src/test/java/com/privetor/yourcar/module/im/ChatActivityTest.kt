/*
 * Exercises ChatActivity against the test backend and the IM SDK's TIMManager as driven by the
 * tests. setUp resets the IM manager, the stored user and the saved IM login, seeds the peer and
 * the signed-in user, then initialises IM. Every test goes through openChat, which starts the chat
 * with the peer and waits for the IM login. The tests cover sending and receiving text, a failed
 * send that adds a local notice and is cleared by a resend, recording and playing a voice message,
 * the scale type of a small non-square picture, and blocking and unblocking the peer from the
 * top-right menu.
 */
package com.privetor.yourcar.module.im

import android.content.Intent
import android.graphics.Bitmap
import android.widget.ImageView
import app.im.ui.RealMsg
import com.branerio.imui.ui.ImImageView
import com.tencent.imsdk.TIMImageElem
import java.io.File
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import app.audio.AudioManager
import app.im.base.common.AppConfig
import com.tencent.imsdk.TIMSoundElem
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import android.widget.TextView
import app.im.login.IMLoginHelp
import app.util2.UserInfo
import com.branerio.imui.ui.IMUI
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {
    /**
     * The signed-in user's backend token, which blackStatus uses to ask the backend directly.
     */
    private lateinit var token: String
    /**
     * The peer's id as returned by addUser; it is both the chat's peer extra and the key of the
     * C2C conversation.
     */
    private lateinit var peer: String

    @Before
    fun setUp() {
        TestBackend.start()
        // IM state, user info and the stored IM login are reset before seeding, so conversations
        // and login from an earlier test do not carry over.
        TIMManager.getInstance().reset()
        UserInfo.clear()
        IMLoginHelp.clearInfo(RuntimeEnvironment.getApplication())
        peer = ApiServer.addUser("13800000002", "老王师傅", 1, "")
        ApiServer.addUser("13800000001", "小明", 1, "")
        token = TestBackend.loginAs("13800000001")
        IMLoginHelp.initIM(RuntimeEnvironment.getApplication())
    }

    private fun openChat(): ChatActivity {
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
                .putExtra("peer", peer).putExtra("name", "老王师傅").putExtra("face_url", "")).setup().get()
        // Every test starts from a logged-in IM session, because openChat returns only once
        // isLoggedIn reports it.
        TestBackend.idleUntil { IMLoginHelp.isLoggedIn(chat) }
        return chat
    }

    /**
     * Maps each message shown by the IMUI to its text, in display order.
     */
    private fun texts(chat: ChatActivity) = chat.findViewById<IMUI>(R.id.im_ui).messages().map { it.text() }

    @Test
    fun sendsTypedTextAndShowsWhatThePeerSends() {
        val chat = openChat()
        val imui = chat.findViewById<IMUI>(R.id.im_ui)
        // Waits for the self nickname, since the sent message's push description is expected as
        // nickname, colon, text.
        TestBackend.idleUntil { IMLoginHelp.getSelfNickName(chat) == "小明" }
        imui.input.setText("你好")
        imui.send.performClick()
        val conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer)
        // lastMsg is the sent message once isSelf is true; after that the input box is expected to
        // be empty.
        TestBackend.idleUntil { conversation.lastMsg?.isSelf == true }
        assertEquals("你好", (conversation.lastMsg!!.getElement(0) as TIMTextElem).text)
        assertEquals("小明:你好", conversation.lastMsg!!.offlinePushSettings.descr)
        assertEquals("", imui.input.text.toString())

        // receive delivers a message from the peer; the chat then lists both texts in order, and
        // the unread count must drop to 0 while the chat is open.
        TIMManager.getInstance().receive(peer, TIMMessage().apply { addElement(TIMTextElem().apply { text = "在吗" }) })
        TestBackend.idleUntil { texts(chat).contains("在吗") }
        assertEquals(listOf("你好", "在吗"), texts(chat))
        TestBackend.idleUntil { conversation.unreadMessageNum == 0L }
    }

    @Test
    fun aMutedSenderGetsTheLocalNoticeAndAResendClearsTheFailure() {
        val chat = openChat()
        val imui = chat.findViewById<IMUI>(R.id.im_ui)
        // The next send fails with the given code. The chat is expected to add the local notice
        // text and leave the message at status 3.
        TIMManager.getInstance().failNextSend(20012)
        imui.input.setText("你好")
        imui.send.performClick()
        TestBackend.idleUntil { texts(chat).contains("因被用户举报，你已被禁言") }
        val failed = imui.messages().first { it.text() == "你好" }
        assertEquals(3, failed.status())
        // what the fail icon's tap does
        AppConfig.messenger(chat)!!.send(failed.source(), true)
        // The resend uses the failed message's source, and the shown row must reach status 2.
        TestBackend.idleUntil { imui.messages().first { it.text() == "你好" }.status() == 2 }
    }

    @Test
    fun holdingTalkSendsAVoiceMessageThatATapPlaysAndStops() {
        val chat = openChat()
        val imui = chat.findViewById<IMUI>(R.id.im_ui)
        // Tapping voice switches the input to the hold-to-talk button.
        imui.voice.performClick()
        assertEquals(View.VISIBLE, imui.talk.visibility)
        // ACTION_DOWN on talk starts recording. The real sleep and the 1100 ms looper idle let
        // more than a second pass on both clocks, so the sent duration is at least 1.
        imui.talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        TestBackend.idleUntil { AudioManager.getInstance().recording }
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // ACTION_UP ends recording, and the sound element sent must point at AudioManager's output
        // path.
        imui.talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer)
        TestBackend.idleUntil { conversation.lastMsg?.getElement(0) is TIMSoundElem }
        val sound = conversation.lastMsg!!.getElement(0) as TIMSoundElem
        assertTrue(sound.duration >= 1)
        assertEquals(AudioManager.getInstance().outputPath, sound.path)

        // ShadowMediaPlayer must know the file, here as 3000 ms long, before it can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.path), ShadowMediaPlayer.MediaInfo(3000, 0))
        val bubble = imui.messages().last()
        // The first click on the voice bubble is handled and starts playback; a second click on
        // the same bubble stops it.
        assertTrue(AppConfig.msgClickListener()!!.onMsgClick(imui, bubble))
        TestBackend.idleUntil { AudioManager.getInstance().isPlaying }
        AppConfig.msgClickListener()!!.onMsgClick(imui, bubble)
        assertTrue(!AudioManager.getInstance().isPlaying)
    }

    @Test
    fun aSmallPictureThatIsNotSquareKeepsItsShape() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "wide.png")
        file.outputStream().use { Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A 60x30 picture is wider than tall, and binding it into an ImImageView is expected to
        // set FIT_CENTER.
        val row = ImImageView(openChat())
        row.decorator(RealMsg(TIMMessage().apply { addElement(TIMImageElem().apply { path = file.path }) }))
        assertEquals(ImageView.ScaleType.FIT_CENTER, row.iv_img.scaleType)
    }

    /**
     * Reads the peer's block status from the backend for the signed-in user; the test expects 1
     * after blocking and 0 after unblocking.
     */
    private fun blackStatus() = JSONObject(ApiServer.call(token, "black-status", mapOf("identify" to peer))).getJSONObject("data").getInt("status")

    @Test
    fun blockingFromTheChatClosesItAndTheNextChatOffersUnblock() {
        val chat = openChat()
        // ib_right opens a popup that first offers blocking. Confirming in the dialog blocks the
        // peer and finishes the chat.
        chat.findViewById<View>(R.id.ib_right).performClick()
        TestBackend.idleUntil { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertEquals("拉黑拒收", popup.contentView.findViewById<TextView>(R.id.tv_im_black).text.toString())
        popup.contentView.findViewById<View>(R.id.ll_black).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        TestBackend.idleUntil { chat.isFinishing }
        assertEquals(1, blackStatus())

        val again = openChat()
        again.findViewById<View>(R.id.ib_right).performClick()
        // Both popups come from latestPopupWindow, so the second is told apart by identity. It
        // offers unblocking, and tapping it leaves the chat open.
        TestBackend.idleUntil { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow !== popup }
        val next = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertEquals("取消拉黑", next.contentView.findViewById<TextView>(R.id.tv_im_black).text.toString())
        next.contentView.findViewById<View>(R.id.ll_black).performClick()
        TestBackend.idleUntil { blackStatus() == 0 }
        assertTrue(!again.isFinishing)
    }
}
