/*
 * Single-method contract; BaseActivity meets it through RxAppCompatActivity's own bindUntilEvent.
 */
package app.base.ui

import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.android.ActivityEvent

/**
 * 能按 Activity 生命周期事件解绑的页面
 */
interface RxView {
    fun <T> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T>
}
