package app.home

/**
 * Page source tags.
 */
object SourceTags {
    const val PAGE_HOME_FIND = "home_find"
    const val PAGE_OTHER_HOME = "other_home"
    /**
     * Passed as the source to FindFragment to build the 关注 tab.
     */
    const val PAGE_FOLLOW = "follow"       // 关注
    const val PAGE_MY_DEBUNK = "my_debunk"
}
