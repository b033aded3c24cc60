/*
 * Serializable comment list whose entries may be null. Each comment holds counts, like flags and
 * two author records, one for the writer and one for the replied-to user.
 */
package com.privetor.yourcar.data.comment

import java.io.Serializable

/**
 * 评论列表(api/app/v1/comments 的 data)
 */
data class CommentInfo(val list: List<Comment?>? = null) : Serializable {

    class Comment : Serializable {
        var id: String? = null
        var userInfo: UserInfo? = null
        var replyUser: UserInfo? = null
        var content: String? = null
        var time: String? = null
        /**
         * Counts are nullable, so a missing value stays null instead of 0.
         */
        var likeCnt: Int? = null
        var unlikeCnt: Int? = null
        var hasLike: Boolean = false
        var hasUnlike: Boolean = false
        /**
         * Private with only a getter, so outside code cannot change it.
         */
        private var isOwner: Boolean = false

        /** 是否本人的评论(可删除) */
        fun isOwner(): Boolean = isOwner

        class UserInfo : Serializable {
            var id: String? = null
            var avatar: String? = null
            var nickname: String? = null
            var carName: String? = null
            var carNo: String? = null
            var sex: Int? = null
            var age: Int? = null
        }
    }
}
