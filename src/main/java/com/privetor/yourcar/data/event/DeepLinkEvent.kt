package com.privetor.yourcar.data.event

/**
 * 启动页收到的 deep link, 由首页按路由打开
 */
class DeepLinkEvent(val router: String)
