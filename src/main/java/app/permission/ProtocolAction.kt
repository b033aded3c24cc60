/*
 * Holds the app's startup steps until the user accepts the user agreement and privacy policy. When
 * the queue runs it, it reads the saved "protocol_agree" flag and moves the queue on at once if
 * the flag is set. Otherwise it shows a dialog the user can't dismiss, with clickable links to
 * both documents. Accepting saves the flag, records a tracking event and moves the queue on.
 * Declining opens a second dialog that either reopens the first one or exits the app, so the queue
 * never moves on without acceptance.
 */
package app.permission

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.privetor.yourcar.R
import app.util2.DialogQueue as ActionQueue
import app.util2.CommonDialogBuilder
import app.util2.UrlConfig
import app.util2.ZhugeTracker
import com.privetor.yourcar.module.webview.SimpleWebViewActivity
import app.util.getBoolean
import app.util.putBoolean
import app.ui.widget.LinkSpan
import com.blankj.utilcode.util.AppUtils

/**
 * As a function type, the instance can be queued like a lambda that receives the queue; the queue
 * stays paused until processNext is called.
 */
class ProtocolAction(val activity: Activity) : (ActionQueue) -> Unit {

    override fun invoke(queue: ActionQueue) {
        // The default is false, so on a fresh install, or after the preference is cleared, the
        // dialog is shown.
        val has = getBoolean(activity, "protocol_agree", false)
        if (has) {
            queue.processNext()
        } else {
            val contentView =
                LayoutInflater.from(activity).inflate(R.layout.dialog_pair_msg_content, null, false);

            SpanUtils.with(contentView.findViewById<TextView>(R.id.tv_first))
                .append(activity.getString(R.string.protocol_title))
                .create();

            // Each setClickSpan applies only to the segment appended just before it, so only the
            // two bracketed titles become links, each opening its own URL in an in-app web page.
            SpanUtils.with(contentView.findViewById<TextView>(R.id.tv_second))
                .append(activity.getString(R.string.protocol_content))
                .append("《用户协议》")
                .setClickSpan(LinkSpan {
                    SimpleWebViewActivity.start(activity, UrlConfig.getUserProtocolUrl())
                })
                .append("和")
                .append("《隐私政策》")
                .setClickSpan(LinkSpan {
                    SimpleWebViewActivity.start(activity, UrlConfig.getPrivacyProtocolUrl())
                })
                .append("，更多信息欢迎您点击查看。")
                .create();

            // Building with a null TextView only produces the bold styled text, which is then
            // passed to the builder as the button label.
            val span =
                SpanUtils.with(null as TextView?).append("同意").setBold().create()

            // Declared before it is assigned so the negative listener can capture it; the lambda
            // reads it only on click, after build has returned the dialog.
            var dialog: Dialog? = null
            dialog = CommonDialogBuilder(activity)
                .setTitle("温馨提示")
                .setContentView(contentView)
                .setPositiveText(span)
                .setNegativeText("不同意")
                .setCancelable(false)
                .setNegativeListener {
                    showAgainDialog(dialog)
                }
                .setPositiveListener {
                    putBoolean(activity, "protocol_agree", true)
                    ZhugeTracker.track(
                        "登录注册相关", "温馨提示同意按钮"
                    )
                    // The queue moves on only here, so the next queued step starts only after the
                    // user agrees.
                    queue.processNext()
                }
                .build()
            dialog?.show()
        }
    }

    /**
     * The same first dialog instance is passed in, so "think again" reshows it with its links
     * intact instead of building a new one.
     */
    private fun showAgainDialog(protocolDialog: Dialog?) {
        CommonDialogBuilder(activity)
            .setTitle("温馨提示")
            .setMessage("我们非常尊重您的个人隐私，并严格保障您的信息安全，您的信息仅会用于帮助我们为您提供更好的服务。")
            .setPositiveText(SpanUtils.with(null as TextView?).append("我再想想").setBold().create())
            .setNegativeText("退出APP")
            .setPositiveListener(ShowDialogListener(protocolDialog))
            .setNegativeListener(ExitAppListener.instance)
            .setCancelable(false)
            .build()
            .show()
    }

    /**
     * Stateless, so one shared instance serves every dialog.
     */
    class ExitAppListener private constructor() : View.OnClickListener {

        override fun onClick(v: View) {
            AppUtils.exitApp()
        }

        companion object {
            val instance = ExitAppListener()
        }
    }

    class ShowDialogListener constructor(private val dialog: Dialog?) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog?.show()
        }
    }
}
