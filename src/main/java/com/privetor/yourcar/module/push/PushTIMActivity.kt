/*
 * Acts as a short-lived entry screen for notification taps. It takes the message string
 * PushReflect.getPushMsg extracts from the intent and sends the user to MainActivity, with
 * conversation extras when a message exists. It then closes itself at the end of initView.
 */
package com.privetor.yourcar.module.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.util.isNotNull
import com.privetor.yourcar.module.MainActivity
import app.util2.JsonUtils
import com.ralrevel.pushchannelinit.PushReflect
import com.branerio.imui.model.PushExtInfo

class PushTIMActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        Log.w("activityOnCreate", PushTIMActivity::class.java.name)
        val bundle = intent.extras
        // The "ext" extra is only logged; routing depends on the value from
        // PushReflect.getPushMsg.
        val text = bundle?.getString("ext") ?: ""
        Log.w("activityOnCreate", text)
        var msg: String = ""
        if (bundle.isNotNull()) {
            msg = PushReflect.getPushMsg(bundle!!, intent)
        }
        if (msg.isBlank()) {
            // With no message, the two brands PushReflect checks get a "jump" extra set to "msg",
            // and other devices open MainActivity plainly.
            if (PushReflect.isBrandOppo() || PushReflect.isBrandHuawei()) {
                val main = Intent(this, MainActivity::class.java)
                main.putExtra("jump", "msg")
                startActivity(main)
            } else {
                val main = Intent(this, MainActivity::class.java)
                startActivity(main)
            }
        } else {
            onNotificationClicked(this, msg)
        }

        // finish runs on every path after MainActivity is started, so this activity closes right
        // away.
        finish()
    }

    fun onNotificationClicked(context: Context?, ext: String?) {
        val intent = Intent(this, MainActivity::class.java)
        // A non-blank string is parsed as PushExtInfo, and its identifier, nick_name and
        // conversation_type go out as "peer", "name" and "conversation_type". A blank one opens
        // MainActivity with none of these.
        if (!ext.isNullOrBlank()) {
            val data = JsonUtils.fromJson(ext, PushExtInfo::class.java) as PushExtInfo
            intent.putExtra("peer", data.identifier)
            intent.putExtra("name", data.nick_name)
            intent.putExtra("conversation_type", data.conversation_type)
        }
        startActivity(intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

}
