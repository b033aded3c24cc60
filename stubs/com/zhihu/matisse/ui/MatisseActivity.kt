// Stand-in for the Matisse album picker (com.zhihu.matisse): the picker screen answers at once
// with Matisse.pickedPaths, or cancels when nothing is set.
package com.zhihu.matisse.ui

import android.app.Activity
import android.os.Bundle
import com.zhihu.matisse.Matisse

class MatisseActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = Matisse.resultData(this, intent.getIntExtra(EXTRA_MAX, Int.MAX_VALUE))
        if (data != null) setResult(RESULT_OK, data) else setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        const val EXTRA_MAX = "extra_max"
    }
}
