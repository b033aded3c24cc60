/*
 * Finishes all open activities through the ActivityUtils helper.
 */
package lib.core.activity.manager

import com.blankj.utilcode.util.ActivityUtils

/**
 * 界面栈管理
 */
object AppManager {

    /** 关闭所有界面 */
    fun finishAll() {
        ActivityUtils.finishAllActivities()
    }
}
