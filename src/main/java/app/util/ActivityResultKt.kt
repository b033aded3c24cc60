/*
 * Builds an Intent for the reified Activity type T from key/value pairs with
 * AnkoInternals.createIntent and hands it, with the caller, to ResultRequest.of. There are three
 * overloads, for a Context, an Activity or a Fragment receiver.
 */
package app.util

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.library.result.ResultRequest
import org.jetbrains.anko.internals.AnkoInternals

// 功能:使用拓展方法startActivity,提供type and value 构建的参数类型
inline fun <reified T : Activity> Context.startActivityResult(vararg params: Pair<String, Any?>): ResultRequest {
    return ResultRequest.of(this, AnkoInternals.createIntent(this, T::class.java, params))
}

/**
 * For an Activity receiver Kotlin picks this overload over the Context one, because Activity is
 * the more specific receiver type.
 */
inline fun <reified T : Activity> Activity.startActivityResult(vararg params: Pair<String, Any?>): ResultRequest {
    return ResultRequest.of(this, AnkoInternals.createIntent(this, T::class.java, params))
}

inline fun <reified T : Activity> Fragment.startActivityResult(vararg params: Pair<String, Any?>): ResultRequest {
    // The Intent is built with requireActivity(), which throws when the Fragment is not attached,
    // while ResultRequest.of receives the nullable activity.
    return ResultRequest.of(this.activity, AnkoInternals.createIntent(this.requireActivity(), T::class.java, params))
}
