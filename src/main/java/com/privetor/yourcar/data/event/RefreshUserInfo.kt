package com.privetor.yourcar.data.event

/**
 * 用户资料已修改, 需要刷新
 */
class RefreshUserInfo
