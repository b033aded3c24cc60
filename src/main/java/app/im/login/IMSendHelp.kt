/*
 * Sends IM messages through a conversation and reports each stage to optional observers.
 * registerMsgSender installs a private IMsgSender via AppConfig. Its send method rewrites preSend
 * custom messages, wraps messages for DealWithMsg, then calls sendMessage. The sendMessage
 * callback reports the outcome to the listener, DealWithMsg and SendResult.
 */
package app.im.login

import android.content.Context
import android.util.Log
import app.im.ui.RealMsg
import app.util2.JsonUtils
import app.util2.ToastUtil
import com.branerio.imlib.model.CustomElem
import com.branerio.imlib.model.CustomType
import com.branerio.imlib.model.PreCustomElem
import app.im.base.common.AppConfig
import com.branerio.imui.interfaces.IMsgSender
import com.branerio.imui.interfaces.ISenderListener
import com.branerio.imui.interfaces.IimMsg as ImMessage
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMElemType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMMessageExt
import com.blankj.utilcode.util.NetworkUtils

object IMSendHelp {


    /**
     * These are called in the order onPreSend, onMessagesReady, onSendFinished. onPreSend runs
     * only for preSend custom messages, and onMessagesReady only on first sends.
     */
    interface DealWithMsg {
        fun onPreSend(msg: Any)

        fun onSendFinished(list: List<out ImMessage>)

        fun onMessagesReady(list: List<out ImMessage>)
    }

    /**
     * Receives the raw SDK outcome after DealWithMsg.onSendFinished has run.
     */
    interface SendResult {
        fun onSuccess(msg: TIMMessage)

        fun onError(code: Int, desc: String?)
    }


    fun createC2C(peer: String): TIMConversation {
        // The cast throws if key 1 of conversationInt2Type does not hold a TIMConversationType.
        return TIMManager.getInstance().getConversation(IMNotificationHelp.conversationInt2Type.get(1) as TIMConversationType, peer)
    }

    fun registerMsgSender(
        con: TIMConversation, context: Context, dealWithMsg: DealWithMsg? = null, sendResult: SendResult? = null
    ) {
        AppConfig.setMsgSender(context, MsgSender(dealWithMsg, con, sendResult))
    }

    private class MsgSender(
        val dealWithMsg: IMSendHelp.DealWithMsg?,
        val conversation: TIMConversation,
        val sendResult: IMSendHelp.SendResult?
    ) : IMsgSender {
        override fun send(msgRaw: Any, reSend: Boolean, sendListener: ISenderListener?) {
            // The toast does not stop the send.
            if(!NetworkUtils.isConnected()){
               ToastUtil.showDisconnectedToast()
            }
            // Precondition: msgRaw is a TIMMessage with at least one element, otherwise the cast
            // or getElement(0) fails.
            val msg = msgRaw as TIMMessage
            val firstElem = msg.getElement(0)
            var msgn = msg
            if (firstElem.type == TIMElemType.Custom) {

                val preCustomElem = PreCustomElem.create(String((firstElem as TIMCustomElem).data))

                // Observers see the original message first; the message actually sent is rebuilt
                // from its fields and keeps the original push description.
                if (preCustomElem.showType == PreCustomElem.ShowType.preSend) {
                    dealWithMsg?.onPreSend(RealMsg(msg))

                    val customElem = CustomElem(
                        preCustomElem.type,
                        preCustomElem.platform,
                        preCustomElem.data,
                        preCustomElem.type_desc
                    )
                    msgn = AppConfig.messageFactory()
                        .createCustomMessage(JsonUtils.toJson(customElem) ?: "",
                            (msg.offlinePushSettings).getDescr()
                        ) as TIMMessage

                }
            }
            if (reSend) {
                // A resend removes the stored copy of the message before sending it again.
                TIMMessageExt(msgn).remove()
            }
            var realMsgs = RealMsg.create(msgn)
            // A first send passes all wrappers from RealMsg.create to onMessagesReady; a resend
            // skips that call and tracks a single wrapper.
            if (!reSend) {
                dealWithMsg?.onMessagesReady(realMsgs)
            } else {
                realMsgs = listOf(RealMsg(msgn))
            }
            sendListener?.onStart()
            conversation.sendMessage(msgn, object : TIMValueCallBack<TIMMessage> {
                override fun onError(code: Int, desc: String?) {
                    Log.e("IMSendHelp", "onError$code:$desc")
                    sendListener?.onError()
                    for (realMessage in realMsgs) {
                        TIMMessageExt(realMessage.timMessage()).setCustomInt(3)
                    }

                    dealWithMsg?.onSendFinished(realMsgs)
                    sendResult?.onError(code, desc)
                    // This check runs after all the failure callbacks, so a failed revoke message
                    // still reports but adds no notice.
                    if (firstElem.type == TIMElemType.Custom) {
                        if (PreCustomElem.create(String((firstElem as TIMCustomElem).data)).type == CustomType.revoke) {
                            return
                        }

                    }
                    // For this code, a revoke-type custom message with a fixed notice text is
                    // built locally and only handed to onMessagesReady; it is never sent.
                    if (code == 20012) {

                        val preCustomElem = PreCustomElem(
                            CustomType.revoke,
                            null,
                            null,
                            "因被用户举报，你已被禁言",
                            PreCustomElem.ShowType.normal
                        )
                        val createMessage = TIMMessage()

                        val timCustomElem = TIMCustomElem()
                        timCustomElem.data = (JsonUtils.toJson(preCustomElem) ?: "").toByteArray()

                        createMessage.addElement(timCustomElem)
                        dealWithMsg?.onMessagesReady(RealMsg.create(createMessage))
                    }

                }

                override fun onSuccess(msg: TIMMessage) {
                    Log.e("IMSendHelp", "onSuccess" + msg.toString())
                    // SendResult gets the SDK's returned message; onSendFinished gets the wrappers
                    // built before sending.
                    sendListener?.onSuccess()
                    dealWithMsg?.onSendFinished(realMsgs)
                    sendResult?.onSuccess(msg)
                }
            })
        }
    }


}
