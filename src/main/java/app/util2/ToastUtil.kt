package app.util2

import android.widget.Toast
import com.blankj.utilcode.util.Utils

class ToastUtil {
    companion object {
        @JvmStatic
        fun showToast(text: CharSequence?) {
            if (text.isNullOrEmpty()) return
            Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        fun showDisconnectedToast() {
            showToast("网络连接已断开")
        }
    }
}
