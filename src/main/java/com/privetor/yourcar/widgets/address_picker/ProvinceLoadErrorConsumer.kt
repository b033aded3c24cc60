/*
 * An RxJava error consumer that ignores the Throwable and shows a short network-disconnected
 * toast, but only while the view still has an activity.
 */
package com.privetor.yourcar.widgets.address_picker

import android.widget.Toast
import app.base.ui.IBaseView as BaseView
import io.reactivex.functions.Consumer

class ProvinceLoadErrorConsumer(private val mView: BaseView): Consumer<Throwable>{
    override fun accept(t: Throwable) {
        mView.activity()?.let {
            val toast = Toast.makeText(it, "网络连接已断开", Toast.LENGTH_SHORT)
            toast.show()
        }
    }
}
