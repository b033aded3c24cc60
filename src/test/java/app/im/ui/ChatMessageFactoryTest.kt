/*
 * Builds each kind of chat message with the sender set in AppConfig and checks its offline push
 * settings. The description is the sender name, a colon and a preview. The ext bytes hold JSON
 * with the sender id, nick name and face url. Text messages preview their own text, voice and
 * image messages a bracketed label, and custom messages the preview the caller passes.
 */
package app.im.ui

import app.im.base.common.AppConfig
import app.util2.JsonUtils
import com.branerio.imui.model.PushExtInfo
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMSoundElem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatMessageFactoryTest {

    /**
     * The ext is stored as bytes; it is turned back into a String and parsed as PushExtInfo.
     */
    private fun ext(msg: TIMMessage) = JsonUtils.fromJson(String(msg.offlinePushSettings.ext), PushExtInfo::class.java) as PushExtInfo

    @Test
    fun everyMessageCarriesTheSenderAndAPreviewForItsOfflinePush() {
        AppConfig.setSenderId("u1")
        AppConfig.setSenderName("小李")
        AppConfig.setSenderFace("http://127.0.0.1/f.png")
        val factory = ChatMessageFactory()

        val text = factory.createTextMessage("今晚洗车吗")
        assertEquals("小李:今晚洗车吗", text.offlinePushSettings.descr)
        assertEquals("u1", ext(text).identifier)
        assertEquals("小李", ext(text).nick_name)
        assertEquals("http://127.0.0.1/f.png", ext(text).face_url)

        val voice = factory.createVoiceMessage("/tmp/v.aac", 2999)
        assertEquals("小李:[语音]", voice.offlinePushSettings.descr)
        // The duration argument 2999 comes out as 2 on the sound element, so it is rounded down,
        // not to the nearest 3.
        assertEquals(2L, (voice.getElement(0) as TIMSoundElem).duration)
        assertEquals("小李:[图片]", factory.createImageMessage("/tmp/p.jpg").offlinePushSettings.descr)
        assertEquals(listOf("小李:[图片]", "小李:[图片]"),
            factory.createImageMessages(listOf("/a.jpg", "/b.jpg")).map { (it as TIMMessage).offlinePushSettings.descr })
        // a custom message keeps the caller's preview as it is
        assertEquals("撤回了一条消息", factory.createCustomMessage("{}", "撤回了一条消息").offlinePushSettings.descr)
    }
}
