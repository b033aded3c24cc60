package com.privetor.yourcar.data.event

/**
 * 个人资料修改后刷新主页
 */
class RefreshUserInfo
