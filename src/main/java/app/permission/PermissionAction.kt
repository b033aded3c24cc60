/*
 * Runs as one step of a dialog queue on the splash screen, asking once for location, storage and
 * phone-state permissions. If a saved preference flag shows the user already agreed, the step just
 * advances the queue. Otherwise it shows a non-cancelable, single-button dialog. Tapping the
 * button saves the flag and then requests the permissions. Whether they are granted or denied, the
 * same action runs: flash login, service start-up, then the next queue step.
 */
package app.permission

import android.Manifest
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.util.getBoolean
import app.util.putBoolean
import app.util2.DialogQueue as ActionQueue
import app.util2.CommonDialogBuilder
import app.util2.ZhugeTracker
import com.blankj.utilcode.util.SpanUtils
import com.privetor.yourcar.R
import com.privetor.yourcar.YourCarApp
import com.privetor.yourcar.module.splash.SplashActivity
import org.jetbrains.anko.dip

/**
 * Implementing the function type lets an instance be handed straight to code expecting a
 * (DialogQueue) -> Unit.
 */
class PermissionAction(val activity: SplashActivity) : (ActionQueue) -> Unit {

    override fun invoke(queue: ActionQueue) {
        if (getBoolean(activity, "agree_permission", false)) {
            queue.processNext()
            return
        }
        // Passing a null TextView builds the bold span on its own, without attaching it to any
        // view.
        val sure = SpanUtils.with(null as TextView?)
                .append("去授权")
                .setBold()
                .create()

        // Cancelling is disabled because processNext is reached only through the button, so
        // dismissing the dialog would leave the queue waiting.
        CommonDialogBuilder(activity)
            .setCancelable(false)
                .setContentView(createContentView())
                .setPositiveListener(View.OnClickListener {
                    onSureClick(queue)
                })
                .setPositiveText(sure)
                .singleButton()
                .setTitle("权限申请")
                .build()
                .show()

    }

    private fun onSureClick(queue: ActionQueue) {
        // The flag is stored before the request, so later launches skip the dialog even if the
        // user denies everything.
        putBoolean(activity, "agree_permission", true)
        // Shared by both callbacks, so the queue moves on in the same order whatever the
        // permission result.
        val queueAction: () -> Unit = {
            YourCarApp.showFlashLogin()
            YourCarApp.initServices()
            queue.processNext()
        }

        val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)

        // The spread operator passes the array as separate vararg arguments.
        PermissionRequest.request(activity, *permissions)
                .check(GrantedCallback(queueAction), DeniedCallback(queueAction))


    }

    private fun createContentView(): View {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_pair_msg_content,null,false)
        val tvSubTitle = contentView.findViewById<TextView>(R.id.tv_first)
        tvSubTitle.setText(R.string.permission_sub_title)
        tvSubTitle.textSize = 16f
        val tvContent = contentView.findViewById<TextView>(R.id.tv_second)
        tvContent.setText(R.string.permission_content)
        // The cast throws ClassCastException if the inflated layout's parent does not supply
        // margin layout params.
        val layoutParams = tvContent.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = activity.dip(10)
        tvContent.textSize = 16f
        return contentView
    }

    class GrantedCallback(private val queueAction: () -> Unit) : PermissionGrantedListener {
        override fun onGranted() {
            // Only the granted path records a tracking event; DeniedCallback does not.
            ZhugeTracker.track("登录注册相关", "权限申请同意按钮")
            queueAction.invoke()
        }
    }

    class DeniedCallback(private val queueAction: () -> Unit) : PermissionDeniedListener {
        /**
         * The denied list is ignored, so a partial denial continues exactly like a full grant.
         */
        override fun onDenied(deniedPermissions: MutableList<String>) {
            queueAction.invoke()
        }
    }

}
