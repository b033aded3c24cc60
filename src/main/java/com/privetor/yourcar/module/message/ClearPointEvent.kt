package com.privetor.yourcar.module.message

/** 看过访客后发出，首页去掉访客红点 */
class ClearPointEvent
