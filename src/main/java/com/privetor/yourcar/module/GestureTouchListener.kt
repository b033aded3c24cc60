package com.privetor.yourcar.module

import android.view.MotionEvent
import android.view.View

class GestureTouchListener(private val gestureHandler: GestureHandler) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        gestureHandler.onTouchEvent(event)
        return true
    }

}
