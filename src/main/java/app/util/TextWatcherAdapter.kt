package app.util

import android.text.Editable
import android.text.TextWatcher

// 功能: 以 lambda 设置回调的 TextWatcher
class TextWatcherAdapter : TextWatcher {
    private var after: ((Editable?) -> Unit)? = null
    private var before: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var changed: ((CharSequence?, Int, Int, Int) -> Unit)? = null

    fun afterTextChanged(f: (Editable?) -> Unit) {
        after = f
    }

    fun beforeTextChanged(f: (CharSequence?, Int, Int, Int) -> Unit) {
        before = f
    }

    fun onTextChanged(f: (CharSequence?, Int, Int, Int) -> Unit) {
        changed = f
    }

    override fun afterTextChanged(s: Editable?) {
        after?.invoke(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        before?.invoke(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        changed?.invoke(s, start, before, count)
    }
}
