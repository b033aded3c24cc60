package com.privetor.yourcar.module.settings.data

/**
 * 黑名单中的一个用户，sex 2 为女
 */
data class BlackListItem(
        val id: String = "",
        val avatar: String? = null,
        val nickname: String? = null,
        val age: Int = 0,
        val sex: Int = 0,
        val time: String? = null
)
