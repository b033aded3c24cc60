package com.privetor.yourcar.module

import android.content.Context
import android.view.GestureDetector

class GestureHandler constructor(
        private val activity: MainActivity,
        context: Context,
        gestureListener: GestureDetector.OnGestureListener) : GestureDetector(context, gestureListener)
