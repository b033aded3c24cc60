/*
 * Handles a tap on a Umeng push notification: it reads the message's "extra" JSON object into a
 * string map, then opens MainActivity with that map as JSON under "umeng" and closes itself.
 */
package com.ralrevel.price.push

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import app.util.getString
import app.util.toJson
import com.privetor.yourcar.module.MainActivity
import com.umeng.message.UmengNotifyClickActivity
import org.json.JSONObject

class PushChannelActivity : UmengNotifyClickActivity() {
    companion object {
        val className = PushChannelActivity::class.java.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onMessage(intent: Intent) {
        super.onMessage(intent)
        val body = intent.getStringExtra("body")
        val jstr = body?.getString("extra")
        val jobj = JSONObject(jstr)
        val map = HashMap<String, String>()
        jobj.keys().forEach {
            // Expects every value in the extra object to be a JSON string, because any other type
            // fails this cast.
            map.put(it, jobj.get(it) as String)
        }
        Log.i(className, body)
        Log.i("$className" + 2, jstr)
        startActivity(Intent(this, MainActivity::class.java).apply {
            putExtra("umeng", map.toJson())
        })
        // Calling finish removes this screen, so pressing back does not return to it.
        finish()
    }
}
