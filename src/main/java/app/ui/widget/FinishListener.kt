package app.ui.widget

/**
 * 拍摄栏的进度回调：开始拍摄、拍摄/扫描结束、扫描每走一步
 */
interface FinishListener {
    fun onCaptureStart() {}
    fun onFinish()
    fun onTick() {}
}
