package com.privetor.yourcar.module.message

/** 切到消息页时发出，消息页重新加载 */
class UpdateMsgEvent
