package com.imkit.chat

/** 聊天模块的日志 */
class IMLog
