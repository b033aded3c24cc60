package app.util

import android.content.Context
import android.telephony.TelephonyManager

// 功能: 根据 SIM 卡运营商编号判断运营商 (CMCC / CUCC / CTCC), 未知时返回 ""
object OperatorUtils {
    @JvmStatic
    fun getOperator(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return ""
        return when (tm.simOperator ?: "") {
            "46000", "46002", "46004", "46007", "46008" -> "CMCC"
            "46001", "46006", "46009" -> "CUCC"
            "46003", "46005", "46011" -> "CTCC"
            else -> ""
        }
    }
}
