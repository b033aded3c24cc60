/*
 * Serializable model for a feed of posts, each with media, share data and an author. Besides plain
 * fields, a post classifies its layout as video, single image or image grid, from its media type
 * and its media count. Each media item works out its display size from the screen width and its
 * own dimensions.
 */
package com.privetor.yourcar.data.find

import android.content.res.Resources
import java.io.Serializable

/**
 * 动态列表(api/app/v1/find、follows、moments 的 data)
 */
data class FindInfo(val moments: List<Moment>? = null) : Serializable {

    class Moment : Serializable {
        var id: String? = null
        var content: String? = null
        var time: String? = null
        var distance: String? = null
        var location: String? = null
        var lat: String? = null
        var lng: String? = null
        /** 1 图片, 3 视频(同 post-moment 的 media_type) */
        var mediaType: Int? = null
        var likeCnt: Int? = null
        var unlikeCnt: Int? = null
        var commentCnt: Int? = null
        var hasLiked: Boolean = false
        var hasUnliked: Boolean = false
        /**
         * Private with only a getter, so outside code cannot change it.
         */
        private var isOwner: Boolean = false
        var media: List<Media>? = null
        var shareInfo: ShareInfo? = null
        var userInfo: UserInfo? = null

        /** 是否本人发布 */
        fun isOwner(): Boolean = isOwner

        /**
         * A mediaType of 3 with empty or null media is not treated as video.
         */
        fun isVideo(): Boolean = mediaType == 3 && !media.isNullOrEmpty()

        /**
         * Exactly one media item and not a video; null media gives false.
         */
        fun onlyOneImg(): Boolean = !isVideo() && media?.size == 1

        /**
         * Two or more items and not a video; null media counts as zero.
         */
        fun twoOrMoreImg(): Boolean = !isVideo() && (media?.size ?: 0) >= 2

        class Media : Serializable {
            var thumbnail: String? = null
            var artwork: String? = null
            var width: Int? = null
            var height: Int? = null

            /**
             * 单图/视频卡片的显示宽高:长边取屏宽的 3/5,短边按原图比例;没有原图尺寸时为正方形
             */
            fun measureSize(): Pair<Int, Int> {
                // The long side is 3/5 of the screen width, at least 1 px; for example, 1080 px
                // gives 648.
                val max = (Resources.getSystem().displayMetrics.widthPixels * 3 / 5).coerceAtLeast(1)
                val w = width ?: 0
                val h = height ?: 0
                if (w <= 0 || h <= 0) return Pair(max, max)
                // For example, 800×600 gives 648×486 and 600×800 gives 486×648; integer division
                // truncates.
                return if (w >= h) Pair(max, max * h / w) else Pair(max * w / h, max)
            }
        }

        class ShareInfo : Serializable {
            var title: String? = null
            var subTitle: String? = null
            var shareUrl: String? = null
            var picUrl: String? = null
        }

        class UserInfo : Serializable {
            var id: String? = null
            var nickname: String? = null
            var avatar: String? = null
            var age: Int? = null
            var sex: Int? = null
            var carName: String? = null
            var carNo: String? = null
        }
    }
}
