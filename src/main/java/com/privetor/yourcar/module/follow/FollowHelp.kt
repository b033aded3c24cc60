/*
 * Declares a callback through which a page reports three display counts as strings.
 */
package com.privetor.yourcar.module.follow

/**
 * 我的关注:各页加载后回报三个数量
 */
object FollowHelp {
    interface FollowNum {
        fun showNum(friends: String, following: String, followers: String)
    }
}
