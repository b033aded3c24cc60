package com.branerio.imui.interfaces

import com.branerio.imui.model.ImgInfo

/**
 * 聊天列表中的一条消息。status() 为 3 表示发送失败；showTime() 为 1 时显示时间；
 * 图片消息的 img().thumb 不为空。
 */
interface IimMsg {
    fun isSelf(): Boolean
    fun status(): Int
    /**
     * IMUI.removeMessage compares source() with equals to find the messages to drop.
     */
    fun source(): Any
    fun userId(): String
    fun nickName(): String
    fun avatar(): String
    fun time(): String?
    fun showTime(): Int
    fun img(): ImgInfo
    /** 文字行显示的内容 */
    fun text(): String
}
