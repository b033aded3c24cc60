package app.util

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

// 功能:使用拓展方法startActivity,提供type and value 构建的参数类型
inline fun <reified T : Activity> Context.startActivityResult(vararg params: Pair<String, Any?>): f.m.e.g_2.b_2 {
    // Params are passed as key/value pairs; the returned handle is used to receive the result.
    return f.m.e.g_2.a(this, n.c.a.n1.a.a(this, T::class.java, params))
}

inline fun <reified T : Activity> Activity.startActivityResult(vararg params: Pair<String, Any?>): f.m.e.g_2.b_2 {
    return f.m.e.g_2.a(this, n.c.a.n1.a.a(this, T::class.java, params))
}

inline fun <reified T : Activity> Fragment.startActivityResult(vararg params: Pair<String, Any?>): f.m.e.g_2.b_2 {
    // requireActivity throws if the fragment is not attached, while the first argument may be
    // null.
    return f.m.e.g_2.a(this.activity, n.c.a.n1.a.a(this.requireActivity(), T::class.java, params))
}
