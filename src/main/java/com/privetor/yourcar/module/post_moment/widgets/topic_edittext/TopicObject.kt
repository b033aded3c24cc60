package com.privetor.yourcar.module.post_moment.widgets.topic_edittext

/**
 * 话题标签：prefix 包在文字两边，suffix 是标签文字（插入后为包好的整段）
 */
class TopicObject(val prefix: String = "#", var suffix: String = "", var position: Int = 0)
