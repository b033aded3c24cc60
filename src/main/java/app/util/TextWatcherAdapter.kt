package app.util

import android.text.Editable
import android.text.TextWatcher

// 功能: 以 lambda 设置回调的 TextWatcher
class TextWatcherAdapter : TextWatcher {
    private var after: ((Editable?) -> Unit)? = null

    fun afterTextChanged(f: (Editable?) -> Unit) {
        after = f
    }

    override fun afterTextChanged(s: Editable?) {
        after?.invoke(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
