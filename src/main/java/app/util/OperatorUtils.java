package app.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class OperatorUtils {
    /** SIM 卡运营商：CMCC 移动 / CUCC 联通 / CTCC 电信，未知为空串 */
    public static String getOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = manager == null ? null : manager.getSimOperator();
        if (code == null) return "";
        switch (code) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "CMCC";
            case "46001": case "46006": case "46009":
                return "CUCC";
            case "46003": case "46005": case "46011":
                return "CTCC";
            default:
                return "";
        }
    }
}
