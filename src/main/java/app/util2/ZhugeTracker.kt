package app.util2

import com.privetor.yourcar.YourCarApp
import com.zhuge.analysis.stat.ZhugeSDK
import org.json.JSONObject

object ZhugeTracker {

    /**
     * 开始一段时间段
     */
    fun startTrack(event: String) {
        // Starts timing for this event name; endTrack with the same name closes it.
        ZhugeSDK.getInstance().startTrack(event)
    }

    /**
     * 上传事件及属性
     */
    fun track(event: String, value: String, key: String = "来源") {
        // Sends a single property; key defaults to "来源", so callers usually pass only the value.
        ZhugeSDK.getInstance().track(YourCarApp.getInstance(), event, JSONObject().put(key, value))
    }

    /**
     * 结束一段时间段，并上传属性列表
     */
    fun endTrack(event: String, value: String, key: String = "来源") {
        // Must use the same event name given to startTrack for the duration to be matched.
        ZhugeSDK.getInstance().endTrack(event, JSONObject().put(key, value))
    }
}
