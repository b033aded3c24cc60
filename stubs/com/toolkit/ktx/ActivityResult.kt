// Stand-in for the maker's toolkit library (com.toolkit.ktx, not served): start an activity for a result, get it in lambdas.
package com.toolkit.ktx

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class ActivityResult private constructor(private val activity: FragmentActivity, private val intent: Intent) {

    /** ok gets the result intent on RESULT_OK; fail runs on any other result */
    fun start(ok: (Intent?) -> Unit, fail: () -> Unit) {
        val fragment = ResultFragment()
        fragment.ok = ok
        fragment.fail = fail
        fragment.intent = intent
        activity.supportFragmentManager.beginTransaction().add(fragment, "toolkit_result").commitNowAllowingStateLoss()
    }

    class ResultFragment : Fragment() {
        var ok: ((Intent?) -> Unit)? = null
        var fail: (() -> Unit)? = null
        var intent: Intent? = null

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            intent?.let { startActivityForResult(it, 7301) }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (resultCode == Activity.RESULT_OK) ok?.invoke(data) else fail?.invoke()
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        fun from(activity: FragmentActivity, intent: Intent) = ActivityResult(activity, intent)
    }
}
