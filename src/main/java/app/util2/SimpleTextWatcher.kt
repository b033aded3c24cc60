package app.util2

import android.text.Editable
import android.text.TextWatcher

/**
 * 空实现的 TextWatcher, 子类只覆盖需要的方法
 */
open class SimpleTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
