/*
 * Contract shared by screens; BaseActivity implements it and returns itself from activity().
 */
package app.base.ui

import android.app.Activity
import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.android.ActivityEvent

/**
 * 页面 (Activity / Fragment) 的公共能力: 加载框、提示、生命周期绑定
 */
interface IBaseView {
    fun showLoading(message: CharSequence? = null)

    fun hideLoading()

    fun toast(message: CharSequence?)

    fun <T> bindToLife(): LifecycleTransformer<T>

    /**
     * Nullable; IMBlacklistHelper.reportAction does nothing when it returns null.
     */
    fun activity(): Activity?

    fun <T> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T>
}
