/*
 * Shows one permission row with a title, subtitle, optional bottom line and status text, and
 * offers two click areas. The detail area reports the row's key to a registered listener. The
 * setting area opens the system app details screen for this app. Title, subtitle and line
 * visibility come from XML attributes during construction, while the key and status arrive later
 * through setPermissionStatus.
 */
package com.privetor.yourcar.widgets

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.clickWithTrigger as clickWithDelay
import app.util2.toast
import com.privetor.yourcar.R
import app.util.setVisible as showWithBoolean

class PermissionItem @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var key: String = ""
    /**
     * The listener is read at click time, so one registered after construction still receives
     * clicks; while it is null, detail clicks do nothing.
     */
    private var listener: PermissionItemClickListener? = null

    private lateinit var tvStatus: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvSubTitle: TextView
    private lateinit var vBotLine: View

    private var title: String = ""
    private var subTitle: String = ""
    private var showLine: Boolean = false

    init {
        initView(context, attrs)
    }

    private lateinit var llDetail: LinearLayout
    private lateinit var llSetting: LinearLayout
    fun setOnPermissionItemClickListener(listener: PermissionItemClickListener) {
        this.listener = listener
    }

    private fun initView(context: Context?, set: AttributeSet?) {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.layout_item_permission, this, true)
        tvStatus = view.findViewById(R.id.tv_status)
        tvTitle = view.findViewById(R.id.tv_title)
        tvSubTitle = view.findViewById(R.id.tv_sub_title)
        vBotLine = view.findViewById(R.id.v_bot_line)
        llDetail = view.findViewById(R.id.ll_detail)
        llSetting = view.findViewById(R.id.ll_setting)

        // key is empty until setPermissionStatus has been called.
        llDetail.clickWithDelay { listener?.onPermissionItemClick(key) }
        llSetting.clickWithDelay {
            val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
            try {
                // Builds a package-scheme URI naming this app, which the app details settings
                // action uses to choose the app to show.
                val localUri = Uri.fromParts("package", context?.packageName, null)
                intent.data = localUri
                context?.startActivity(intent)
            } catch (e: Exception) {
                context?.toast("找不到设置页，请手动进入界面")
            }
        }
        // With a null context the attributes are skipped, and the views keep the title, subtitle
        // and line state defined by the layout.
        if (context != null) {
            val ta = context.obtainStyledAttributes(set, R.styleable.PermissionItem)
            if (ta != null) {
                title = ta.getString(R.styleable.PermissionItem_title) ?: ""
                subTitle = ta.getString(R.styleable.PermissionItem_subTitle) ?: ""
                // When the attribute is absent the line is shown, which overrides the field's
                // false default.
                showLine = ta.getBoolean(R.styleable.PermissionItem_showLine, true)
                ta.recycle()
                tvTitle.setText(title)
                tvSubTitle.setText(subTitle)
                vBotLine.showWithBoolean(showLine)
            }
        }
    }

    /**
     * Stores the key later passed to onPermissionItemClick; a false status clears the text instead of
     * showing a denied label.
     */
    fun setPermissionStatus(key: String, status: Boolean) {
        this.key = key
        tvStatus.text = if (status) "已允许" else ""
    }
}
