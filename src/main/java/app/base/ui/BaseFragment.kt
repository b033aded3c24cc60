/*
 * Base fragment that inflates the layout a subclass names and calls three subclass hooks from the
 * lifecycle: initView once per created view, loadData each time onActivityCreated runs, and
 * lazyLoad at most once per instance, from whichever of onResume or a visible user hint comes
 * first. It also serves IBaseView with a lazily built loading dialog, toasts and RxLifecycle
 * transformers tied either to this fragment or to its host activity.
 */
package app.base.ui

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import app.util2.ToastUtil
import com.trello.rxlifecycle3.components.support.RxFragment
import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.RxLifecycle
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.subjects.BehaviorSubject

abstract class BaseFragment : RxFragment(), IBaseView {

    /**
     * Stops initView running twice for the same view. It is cleared in onDestroyView, so a rebuilt
     * view is initialised again.
     */
    private var viewInitialized = false
    /**
     * Set once and never cleared, so lazyLoad fires at most once for this instance, even when the
     * view is recreated.
     */
    private var dataLoaded = false
    /**
     * Built on first use with context!!, so showLoading or hideLoading must first be called while
     * the fragment is attached or it throws.
     */
    open val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(context!!)
    }

    /**
     * Runs after onViewCreated, so loadData can use views set up by initView. No flag guards it,
     * so it runs on every call of this callback.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadData()
        Log.d(this::class.java.simpleName, "onActivityCreated")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(this::class.java.simpleName, "onCreate")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = getLayoutId()
        // A layout id of 0 or less skips inflation and defers to super. attachToRoot is false
        // because the fragment manager adds the view to container itself.
        return if (layoutId > 0) inflater.inflate(layoutId, container, false) else super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(this::class.java.simpleName, "onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewInitialized = false
        Log.d(this::class.java.simpleName, "onDestroyView")
    }

    override fun onResume() {
        super.onResume()

        // The first resume triggers lazyLoad even if no visible hint has arrived.
        if (!dataLoaded) {
            dataLoaded = true
            lazyLoad()
        }

        Log.d(this::class.java.simpleName, "onResume")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d(this::class.java.simpleName, "onSaveInstanceState")
    }

    override fun onStart() {
        super.onStart()
        Log.d(this::class.java.simpleName, "onStart")
    }

    override fun onStop() {
        super.onStop()
        Log.d(this::class.java.simpleName, "onStop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!viewInitialized) {
            initView(savedInstanceState)
            viewInitialized = true
        }
    }

    /**
     * 懒加载
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // isVisible makes a hint that arrives before the view is shown do nothing. The later
        // onResume then loads instead.
        if (isVisibleToUser && isVisible && !dataLoaded) {
            dataLoaded = true
            lazyLoad()
        }
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * 初始化View
     */
    open fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * 加载数据
     */
    open fun loadData() {

    }

    /**
     * 懒加载
     */
    open fun lazyLoad() {

    }

    override fun showLoading(message: CharSequence?) {
        loadingDialog.setMessage(message)
        loadingDialog.show()
    }

    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    override fun toast(message: CharSequence?) {
        // Skips the toast when the fragment is detached.
        if (context != null) {
            ToastUtil.showToast(message)
        }
    }

    /**
     * Ends emissions at the fragment's matching lifecycle event, through RxFragment.
     */
    override fun <T> bindToLife(): LifecycleTransformer<T> {
        return bindToLifecycle()
    }

    override fun activity(): Activity? {
        return activity
    }

    /**
     * 一个绑定活动周期的方法
     * @param event 生命周期事件
     * @param T 数据类型
     * @return 生命周期的转换器
     */
    override fun <T : Any?> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T> {
        val activity = activity
        // Delegates to the host activity when it is an RxView, so the binding follows activity
        // events.
        return if (activity is RxView) {
            activity.bindUntilEvent(event)
        } else {
            Log.w(this::class.java.simpleName, "error bindUntilEvent: $event")
            // The fallback binds to a fresh subject that never emits, so no lifecycle event ends
            // the stream; the warning log is the only trace.
            return RxLifecycle.bindUntilEvent(BehaviorSubject.create<ActivityEvent>(), event)
        }
    }
}
