/*
 * Adapts one element of an IM message, chosen by index, to IimMsg. Your own rows take id, name and
 * face from AppConfig, while other rows look the sender up in the shared peers map, which
 * IMBlacklistHelper and SessionFragment also fill. create yields one row per element, and equality
 * uses the message's identity plus the index.
 */
package app.im.ui

import android.graphics.BitmapFactory
import app.im.base.common.AppConfig
import com.branerio.imlib.model.PreCustomElem
import com.branerio.imui.interfaces.IimMsg
import com.branerio.imui.model.ImgInfo
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMElem
import com.tencent.imsdk.TIMImageElem
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageStatus
import com.tencent.imsdk.TIMSoundElem
import com.tencent.imsdk.TIMTextElem
import com.tencent.imsdk.TIMVideoElem
import com.tencent.imsdk.ext.message.TIMMessageExt
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * IM 消息的一个元素，作为聊天列表的一行。
 */
class RealMsg(private val message: TIMMessage, private val index: Int = 0) : IimMsg {

    fun timMessage(): TIMMessage = message

    fun elem(): TIMElem? = message.getElement(index)

    override fun isSelf(): Boolean = message.isSelf

    /** 3：发送失败；2：已发出/收到；1：发送中 */
    override fun status(): Int = when {
        // Checked in order: Sending gives 1 and SendSucc gives 2 first, so a customInt of 3 marks
        // failure only for other statuses.
        message.status() == TIMMessageStatus.Sending -> 1
        message.status() == TIMMessageStatus.SendSucc -> 2
        TIMMessageExt(message).customInt == 3 || message.status() == TIMMessageStatus.SendFail -> 3
        else -> 2
    }

    override fun source(): Any = message

    override fun userId(): String = if (isSelf()) AppConfig.getUserId() else message.sender ?: ""

    override fun nickName(): String = if (isSelf()) AppConfig.getNickname() else peers[message.sender]?.first ?: ""

    override fun avatar(): String = if (isSelf()) AppConfig.getFaceUrl() else peers[message.sender]?.second ?: ""

    override fun time(): String? = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(message.timestamp() * 1000))

    /**
     * Only the first element's row shows the time, so a three-element message shows it once.
     */
    override fun showTime(): Int = if (index == 0) 1 else 0

    override fun img(): ImgInfo {
        val path = (elem() as? TIMImageElem)?.path ?: return ImgInfo(0, 0, "")
        // A bounds-only decode reads the image size without loading pixels; non-image elements
        // give a 0x0 ImgInfo with an empty path.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, opts)
        // 读不出尺寸时按正方形显示
        return if (opts.outWidth > 0) ImgInfo(opts.outWidth, opts.outHeight, path) else ImgInfo(1, 1, path)
    }

    /**
     * Custom elements show the type_desc parsed from their data bytes; any other element type
     * gives an empty string.
     */
    override fun text(): String = when (val e = elem()) {
        is TIMTextElem -> e.text
        is TIMSoundElem -> "[语音] ${e.duration}\""
        is TIMImageElem -> "[图片]"
        is TIMVideoElem -> "[视频]"
        is TIMCustomElem -> PreCustomElem.create(String(e.data)).type_desc ?: ""
        else -> ""
    }

    /**
     * Reference equality on the message, so two wrappers for the same SDK object and index are
     * equal; hashCode uses the same two fields.
     */
    override fun equals(other: Any?): Boolean = other is RealMsg && other.message === message && other.index == index

    override fun hashCode(): Int = message.hashCode() * 31 + index

    companion object {
        /** 对方 identify -> (昵称, 头像)，由聊天页填入 */
        val peers = HashMap<String, Pair<String, String>>()

        /** 每个元素一行 */
        fun create(message: TIMMessage): List<RealMsg> = (0 until message.elementCount).map { RealMsg(message, it) }
    }
}
