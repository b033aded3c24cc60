/*
 * Adds toast extensions to Context and Fragment; both ignore the receiver and delegate to
 * ToastUtil.showToast.
 */
package app.util2

import android.content.Context
import androidx.fragment.app.Fragment

fun Context.toast(sequence: CharSequence?) {
    ToastUtil.showToast(sequence)
}

fun Fragment.toast(sequence: CharSequence?) {
    ToastUtil.showToast(sequence)
}
