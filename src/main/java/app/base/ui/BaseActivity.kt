/*
 * Gives subclasses IBaseView: loading through a lazily built LoadingDialog, toasts through
 * ToastUtil, and lifecycle binding through RxAppCompatActivity, which also supplies bindUntilEvent
 * for RxView.
 */
package app.base.ui

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import app.util2.ToastUtil
import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity

/**
 * 页面基类: 标题栏 (createTitle) 放在布局上方, 然后 initView, loadData
 */
abstract class BaseActivity : RxAppCompatActivity(), IBaseView, RxView {

    /**
     * Set only in onCreate from createTitle; stays null when a subclass returns no title bar.
     */
    var toolbarView: ToolbarView? = null
        private set

    /**
     * Built on first access, so hideLoading also creates it if nothing was shown yet.
     */
    val loadingDialog: LoadingDialog by lazy { LoadingDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbarView = createTitle()
        val bar = toolbarView?.getToolbar()
        // With no title bar, the subclass layout becomes the whole content view.
        if (bar == null) {
            setContentView(getLayoutId())
        } else {
            val root = LinearLayout(this)
            root.orientation = LinearLayout.VERTICAL
            root.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Inflated against root to get its layout params but not attached, because the next
            // line adds it with height 0 and weight 1 to fill the space under the bar.
            val content = layoutInflater.inflate(getLayoutId(), root, false)
            root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            setContentView(root)
        }
        // Runs after setContentView so subclasses can look up their views.
        initView(savedInstanceState)
        loadData()
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {
    }

    open fun loadData() {
    }

    open fun createTitle(): ToolbarView? = HeaderBar(this)

    override fun showLoading(message: CharSequence?) {
        // Does nothing once the activity is finishing, so no dialog is opened on a closing window.
        if (isFinishing) return
        loadingDialog.setMessage(message)
        loadingDialog.show()
    }

    override fun hideLoading() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    fun showToast(message: CharSequence?) = ToastUtil.showToast(message)

    override fun toast(message: CharSequence?) = ToastUtil.showToast(message)

    override fun <T> bindToLife(): LifecycleTransformer<T> = bindToLifecycle()

    override fun activity(): Activity = this
}
