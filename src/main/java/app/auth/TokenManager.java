/*
 * Turns an access code and a gateway auth value into an encrypted login token and passes the
 * outcome to AuthLoginManager. init must run first, because context and appKey feed the prefs
 * lookups and the key derivation. requestToken passes the fixed type "3" to buildAndReportToken.
 * That method puts stored app and device identifiers and the inputs into JSON, AES-encrypts it,
 * and reports either code 1000 with the token or code 1014 with the exception. On both paths the
 * auth activity is finished first when requested.
 */
package app.auth;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;

import app.util.AesUtils;
import app.util.PrefsStore;
import app.util.StringUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class TokenManager {
    public static volatile TokenManager instance = null;
    public Context context;
    public String appKey;

    public static TokenManager getInstance() {
        if (instance == null) {
            synchronized (AuthLoginManager.class) {
                if (instance == null) {
                    instance = new TokenManager();
                }
            }
        }
        return instance;
    }


    public void init(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }


    public void requestToken(String accessCode, String gwAuth, boolean isFinish, long requestTokenTime, long getAccessCodeTime) {
        buildAndReportToken("3", accessCode, gwAuth, isFinish, requestTokenTime, getAccessCodeTime);
    }

    /**
     * 构造加密后的token并回调结果
     */
    private void buildAndReportToken(String lastStr, String mAccessToken, String umcode, boolean isKillPageSelection, long requestTokenTime, long getAccessCodeTime) {
        // Taken before any work, so the start passed to reportToken or reportResult comes before
        // the prefs reads and the encryption.
        long start = SystemClock.uptimeMillis();
        try {
            String appId = (String) PrefsStore.get(context, "appId", "");
            String accountFlag = (String) PrefsStore.get(context, "accountFlag", "");
            JSONObject json = new JSONObject();
            json.put("ap", appId);
            json.put("tk", mAccessToken);
            json.put("au", umcode);
            json.put("dd", PrefsStore.get(context, "DID", ""));
            json.put("ud", PrefsStore.get(context, "uuid", ""));
            json.put("vs", "2.3.0.1");

            // Characters 0–15 of the derived string become the AES key and the rest becomes the
            // IV. A string shorter than 16 characters makes substring throw, which ends in the
            // 1014 report.
            final String keyMaterial = AesUtils.deriveKey(appKey);
            String key=keyMaterial.substring(0, 16);
            String iv=keyMaterial.substring(16);

            // URL-safe, unpadded and unwrapped, so the ciphertext fits inside a single token
            // string.
            String encipData = Base64.encodeToString(AesUtils.encrypt(json.toString().getBytes("utf-8"), key, iv), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject result = new JSONObject();
            // With accountFlag "1", lastStr "3" and appId "abc", the token is "A3abc-" followed by
            // the data; otherwise it is "A3-" followed by the data.
            if (StringUtil.isNotEmpty(accountFlag) && "1".equals(accountFlag)) {
                result.put("token", "A" + lastStr + appId + "-" + encipData);
            } else {
                result.put("token", "A" + lastStr + "-" + encipData);
            }
            //销毁页面
            if (isKillPageSelection) {
                dismissAuthPage();
            }

            AuthLoginManager.getInstance()
                    .reportToken(1000, result.toString(), mAccessToken, start, requestTokenTime, getAccessCodeTime);

        } catch (final Exception e) {
            e.printStackTrace();
            //销毁页面
            if (isKillPageSelection) {
                dismissAuthPage();
            }

            // Any JSON, encoding or crypto failure is reported as 1014, with the exception class
            // name included.
            AuthLoginManager.getInstance()
                    .reportResult(1014, "getMobileNum()" + e.toString(),
                            3, "1014", e.getClass().getName(),
                            start, requestTokenTime, getAccessCodeTime);
        }
    }

    /**
     * 销毁授权页面
     */
    private void dismissAuthPage() {
        WeakReference<ShanYanOneKeyActivity> reference = ShanYanOneKeyActivity.E;
        if (reference != null && reference.get() != null) {
            ShanYanOneKeyActivity.E.get().finish();
        }
    }



}
