package com.privetor.yourcar.module.im

import app.im.login.MessageBatch

/** IM 事件就是 IMBlacklistHelper / MessageFetcher 发出的 MessageBatch */
typealias IMEvent = MessageBatch
