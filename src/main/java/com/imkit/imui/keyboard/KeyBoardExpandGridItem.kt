package com.imkit.imui.keyboard

import android.content.Context
import androidx.annotation.DrawableRes

/** 输入栏"更多"面板的一项 */
class KeyBoardExpandGridItem(val title: String, @DrawableRes val icon: Int, val action: (Context) -> Unit)
