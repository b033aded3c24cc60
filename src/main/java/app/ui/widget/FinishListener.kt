package app.ui.widget

/**
 * 拍摄/扫描控制条的回调：开始拍摄、计时、结束
 */
interface FinishListener {
    fun onCaptureStart() {}

    fun onFinish()

    fun onTick() {}
}
