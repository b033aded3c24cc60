package com.privetor.yourcar.data.event

/**
 * 消息列表状态已变化, 需要刷新
 */
class UpdateOrderListEvent
