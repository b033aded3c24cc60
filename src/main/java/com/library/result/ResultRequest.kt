/*
 * Starts an activity for a result from any context that wraps a FragmentActivity, and routes the
 * result to lambdas. start walks the context wrappers to find the activity, then reuses or adds a
 * headless ResultFragment under a fixed tag. The fragment keeps each callback pair under its own
 * request code until onActivityResult removes and runs it. If no activity is found, nothing starts
 * and no callback runs.
 */
package com.library.result

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * 启动页面并接收结果: RESULT_OK 时回调 onOk(data), 否则回调 onCancel
 */
class ResultRequest private constructor(private val context: Context?, private val intent: Intent) {

    companion object {
        private const val TAG = "ResultRequest"

        @JvmStatic
        fun of(context: Context?, intent: Intent): ResultRequest = ResultRequest(context, intent)

        @JvmStatic
        fun of(context: Context?, cls: Class<out Activity>): ResultRequest =
                ResultRequest(context, Intent(context, cls))
    }

    /**
     * A cancel runs nothing in this form.
     */
    fun start(callback: ActivityResultCallback) = start({ callback.onResult(it) }, null)

    fun start(onOk: (Intent) -> Unit, onCancel: (() -> Unit)? = null) {
        val activity = findActivity(context) ?: return
        val fm = activity.supportFragmentManager
        // commitNow adds the fragment synchronously, so launch can run on it at once. The
        // state-loss variant lets this proceed even after the activity state has been saved.
        val fragment = fm.findFragmentByTag(TAG) as? ResultFragment ?: ResultFragment().also {
            fm.beginTransaction().add(it, TAG).commitNowAllowingStateLoss()
        }
        fragment.launch(intent, onOk, onCancel)
    }

    private fun findActivity(ctx: Context?): FragmentActivity? {
        var c = ctx
        while (c != null) {
            if (c is FragmentActivity) return c
            c = (c as? ContextWrapper)?.baseContext
        }
        return null
    }

    class ResultFragment : Fragment() {
        private val pending = HashMap<Int, Pair<(Intent) -> Unit, (() -> Unit)?>>()
        private var nextCode = 1

        fun launch(intent: Intent, onOk: (Intent) -> Unit, onCancel: (() -> Unit)?) {
            // Masked to 16 bits because fragment request codes must fit there. The 65536th launch
            // gets code 0, and later codes wrap around.
            val code = nextCode++ and 0xFFFF
            pending[code] = onOk to onCancel
            @Suppress("DEPRECATION")
            startActivityForResult(intent, code)
        }

        @Suppress("DEPRECATION")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Codes missing from pending are ignored, including results that reach a fragment
            // instance recreated after process death.
            val callbacks = pending.remove(requestCode) ?: return
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK with no data gets an empty Intent, so onOk never receives null.
                callbacks.first(data ?: Intent())
            } else {
                callbacks.second?.invoke()
            }
        }
    }
}

fun interface ActivityResultCallback {
    fun onResult(intent: Intent)
}
