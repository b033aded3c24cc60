/*
 * Runs carrier one-tap phone authentication and turns the carrier's token into an encrypted login
 * token for the app. checkAndStart reads the per-carrier credentials from PrefsStore on an
 * executor thread, then either schedules a retry, reports a disabled account, or calls
 * resolveOperator and startAuth. startAuth sends the request to the carrier SDK flow chosen by
 * operatorType (the AuthnHelper, OauthManager or CtAuth flow). Each flow ends in verifyPhoneNumber
 * or reportResult, and every outcome reaches the registered AuthCallback. init must run before
 * checkAndStart, because context, authHelper and secretKey are read without checks, and a callback
 * must be set or results are dropped.
 */
package app.auth;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.sdk.base.api.CallBack;
import com.sdk.base.api.ToolUtils;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.mobile.manager.oauth.cucc.OauthManager;

import app.login.core.AuthState;
import app.util.AesUtils;
import app.util.Logger;
import app.util.OperatorUtils;
import app.util.PrefsStore;
import app.util.ResultParser;
import app.util.StringUtil;

import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. resolveOperator writes the operator fields and startAuth reads them, and
 * each login flow resets startTime, which its asynchronous callbacks later read.
 */
public class CarrierAuthManager {

    /**
     * Receives every outcome of a run: onStart once per startAuth, then either onEvent with the
     * finished token or onResult with an error code, flag and cost in milliseconds.
     */
    public interface AuthCallback {
        // Called before an authentication attempt starts
        void onStart();

        // Reports a failed or aborted authentication attempt
        void onResult(int code, String msg, int type, String flag, String info, long costTime);

        // Reports the generated login token
        void onEvent(int code, String result, String token, long costTime);
    }

    public static final String LOG_TAG = "ProcessLogger";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    public static volatile CarrierAuthManager instance;
    public Context context;
    public AuthnHelper authHelper;
    public String secretKey;
    public AuthCallback callback;
    /**
     * The field starts as wall-clock time, but each carrier login overwrites it with
     * SystemClock.uptimeMillis(). The callbacks subtract it from the uptime clock, so costs are
     * only meaningful after a login has begun.
     */
    public long startTime = System.currentTimeMillis();

    /**
     * These are set together by resolveOperator. operatorType holds "CMCC", "CUCC" or "CTCC" and
     * picks the branch in startAuth; the id and key are the stored credentials for that carrier.
     */
    public String operatorType = null;
    public String operatorAppId = null;
    public String operatorAppKey = null;

    /**
     * Lazy creation with a second null check inside the lock, so two racing threads still produce
     * one instance.
     */
    public static CarrierAuthManager getInstance() {
        if (instance == null) {
            synchronized (CarrierAuthManager.class) {
                if (instance == null) {
                    instance = new CarrierAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before checkAndStart or any login. secretKey is later fed to
     * AesUtils.deriveKey in verifyPhoneNumber.
     */
    public void init(Context context, AuthnHelper authHelper, String secretKey) {
        this.context = context;
        this.authHelper = authHelper;
        this.secretKey = secretKey;
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    /**
     * Work runs on the given executor. A null executor is reported at once with 1014 instead of
     * throwing. The start times in AuthState are set inside the task, so they measure from when it
     * actually runs. Each call, the scheduler's retry too, asks for a sign-in (authStep 2).
     */
    public void checkAndStart(ExecutorService executor) {
        // Set before the task is queued, so the task normally sees step 2 and begins a sign-in.
        // Step 1 only marks login as ready, and step 0 skips the carrier call.
        AuthState.authStep.set(2);
        Runnable runnable = new Runnable() {
            public void run() {
                AuthState.startWallTime = System.currentTimeMillis();
                AuthState.startUptime = SystemClock.uptimeMillis();
                try {
                    String cmccAppid = (String) PrefsStore.get(context, "cmccAppid", "");
                    String cmccAppkey = (String) PrefsStore.get(context, "cmccAppkey", "");
                    String ctccAppid = (String) PrefsStore.get(context, "ctccAppid", "");
                    String ctccAppkey = (String) PrefsStore.get(context, "ctccAppkey", "");
                    String cuccAppid = (String) PrefsStore.get(context, "cuccAppid", "");
                    String cuccAppkey = (String) PrefsStore.get(context, "cuccAppkey", "");
                    String appId = (String) PrefsStore.get(context, "appId", "");
                    // All six carrier credentials and appId must be non-empty. If any one is
                    // empty, the else branch runs instead of a carrier call.
                    if ((!StringUtil.isEmpty(cmccAppid)) && (!StringUtil.isEmpty(cmccAppkey)) && (!StringUtil.isEmpty(ctccAppid)) &&
                            (!StringUtil.isEmpty(ctccAppkey)) && (!StringUtil.isEmpty(cuccAppid)) && (!StringUtil.isEmpty(cuccAppkey)) &&
                            (!StringUtil.isEmpty(appId)) && (AuthState.authStep.get() != 0)) {
                        if (AuthState.authStep.get() == 2) {
                            // Operator resolution happens on every attempt, so a SIM change
                            // between attempts picks up the new carrier's credentials.
                            CarrierAuthManager.this.resolveOperator();
                            AuthState.loginReady.set(false);
                            CarrierAuthManager.getInstance().startAuth();
                        } else if (AuthState.authStep.get() == 1) {
                            AuthState.loginReady.set(true);
                        }
                    } else {
                        // Missing configuration has two outcomes. With accOff equal to 1, error
                        // 1032 is reported and no retry is made. Otherwise the step is reset to 0
                        // and AuthTaskScheduler is asked to retry with type 11 and the current
                        // clocks.
                        int accOff = (int) PrefsStore.get(context, "accOff", 0);
                        if (accOff == 1) {
                            reportResult(1032, "\u7528\u6237\u88ab\u7981\u7528", 11, "1032", "check_error", SystemClock.uptimeMillis() - AuthState.startUptime);
                        } else {
                            AuthState.authStep.set(0);
                            AuthTaskScheduler.getInstance().schedule(11, SystemClock.uptimeMillis(), System.currentTimeMillis());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in the task, including one thrown by resolveOperator or
                    // startAuth, ends here as code 1014 with the exception's class name as info.
                    reportResult(1014, "openLoginAuthMethod()" + e.toString(), 11, "1014", e.getClass().getName(), SystemClock.uptimeMillis() - AuthState.startUptime);
                }
            }
        };
        if (executor != null) {
            executor.execute(runnable);
        } else {
            reportResult(1014, "AuthStart()\u672a\u521d\u59cb\u5316", 11, "1014", "AuthStart()\u672a\u521d\u59cb\u5316", SystemClock.uptimeMillis() - AuthState.startUptime);
        }
    }

    public void notifyStart() {
        if (callback != null) callback.onStart();
    }

    public void startAuth() {
        // onStart fires before the operator check, so a caller gets onStart even when the run
        // fails at once with 2020 or 1001.
        notifyStart();
        try {
            // resolveOperator always leaves a non-null type, so this 2020 branch is reached only
            // when startAuth is called without it.
            if (operatorType == null) {
                reportResult(2020, "\u975e\u4e09\u5927\u8fd0\u8425\u5546\uff0c\u65e0\u6cd5\u4f7f\u7528\u4e00\u952e\u767b\u5f55", 11, "1020", "check_error", SystemClock.uptimeMillis() - AuthState.startUptime);
                return;
            }
            Logger.info(LOG_TAG, "start\uff08\uff09\u65b9\u6cd5  operatorType=" + operatorType);
            switch (operatorType) {
                case "CMCC": {
                    // Each carrier has its own switch in PrefsStore, defaulting to 1 (enabled). A
                    // stored 0 yields code 1001 with flag "1020" and no SDK call.
                    boolean cmccloginswitch = 1 == (int) PrefsStore.get(context, "cmccSwitch", 1);
                    if (cmccloginswitch) {
                        loginCmcc(operatorAppId, operatorAppKey);
                    } else {
                        reportResult(1001, "\u79fb\u52a8\u8fd0\u8425\u5546\u901a\u9053\u672a\u5f00\u542f", 11, "1020", "check_error", SystemClock.uptimeMillis() - AuthState.startUptime);
                    }
                    break;
                }
                case "CUCC": {
                    boolean cuccloginswitch = 1 == (int) PrefsStore.get(context, "cuccSwitch", 1);
                    if (cuccloginswitch) {
                        loginCucc(operatorAppId, operatorAppKey);
                    } else {
                        reportResult(1001, "\u8054\u901a\u8fd0\u8425\u5546\u901a\u9053\u672a\u5f00\u542f", 11, "1020", "check_error", SystemClock.uptimeMillis() - AuthState.startUptime);
                    }
                    break;
                }
                case "CTCC": {
                    boolean ctccloginswitch = 1 == (int) PrefsStore.get(context, "ctccSwitch", 1);
                    if (ctccloginswitch) {
                        preLoginCtcc(operatorAppId, operatorAppKey);
                    } else {
                        reportResult(1001, "\u7535\u4fe1\u8fd0\u8425\u5546\u901a\u9053\u672a\u5f00\u542f", 11, "1020", "check_error", SystemClock.uptimeMillis() - AuthState.startUptime);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportResult(1014, "startAuth()" + e.toString(), 11, "1014", e.getClass().getName(), SystemClock.uptimeMillis() - AuthState.startUptime);
        }
    }

    /**
     * Both reporting methods do nothing when no callback is set.
     */
    public void reportEvent(int code, String result, String token, long costTime) {
        if (callback != null) callback.onEvent(code, result, token, costTime);
    }

    public void reportResult(int code, String msg, int type, String flag, String info, long costTime) {
        if (callback != null) callback.onResult(code, msg, type, flag, info, costTime);
    }

    /* Carrier specific login flows */
    private void loginCmcc(String appid, String appkey) {
        startTime = SystemClock.uptimeMillis();
        // The listener runs later, when the SDK delivers its result. Success needs both a
        // non-empty token and resultCode 103000, and then verifyPhoneNumber runs with operator
        // code "1".
        authHelper.mobileAuth(appid, appkey, new TokenListener() {
            @Override
            public void onGetTokenComplete(int i, JSONObject jobj) {
                int type = 2003;
                try {
                    if (jobj != null) {
                        Logger.info(LOG_TAG, "mCMCCLogin\uff08\uff09onGetTokenComplete\uff08\uff09\u65b9\u6cd5  jobj=" + jobj.toString() + "i=" + i);
                        if (jobj.has("token")) {
                            String token = jobj.optString("token");
                            int resultCode = jobj.optInt("resultCode");
                            if (token.isEmpty() || resultCode != 103000) {
                                // The flag carries the carrier's own resultCode as text, while the
                                // code stays 2003.
                                reportResult(type, jobj.toString(), 11, resultCode + "", ResultParser.parseErrorType(jobj), SystemClock.uptimeMillis() - startTime);
                            } else {
                                verifyPhoneNumber(token, "", "1");
                            }
                        } else {
                            // The response has no token key, so the flag falls back to "2003".
                            reportResult(type, jobj.toString(), 11, type + "", ResultParser.parseErrorType(jobj), SystemClock.uptimeMillis() - startTime);
                        }
                    } else {
                        reportResult(type, "SDK\u83b7\u53d6token\u5931\u8d25", 11, type + "", "SDK\u83b7\u53d6token\u5931\u8d25", SystemClock.uptimeMillis() - startTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportResult(type, "mCMCCAuth()" + e.toString(), 11, type + "", e.getClass().getName(), SystemClock.uptimeMillis() - startTime);
                }
            }
        });
    }

    private void loginCucc(String appid, String appkey) {
        startTime = SystemClock.uptimeMillis();
        // Note the argument order: key first, then id. The SDK is re-initialized on every call.
        SDKManager.init(context, appkey, appid);
        Logger.info(LOG_TAG, "mCUCCLogin\uff08\uff09\u65b9\u6cd5   operatorAppId==" + appid);
        // Timeout defaults to 4 when unset. The null guard covers a stored null that would
        // otherwise fail on unboxing.
        Integer timeOut = (Integer) PrefsStore.get(context, "getPhoneInfoTimeOut", 4);
        if (timeOut == null) timeOut = 4;
        OauthManager.getInstance(context).getAuthoriseCode(timeOut, new CallBack<Object>() {
            @Override
            public void onFailed(int i, int status, String msg, String seq) {
                // Unlike the other failures, the SDK's own code i is passed through as the result
                // code, with status as the flag.
                reportResult(i, msg, 11, status + "", msg, SystemClock.uptimeMillis() - startTime);
                Logger.info(LOG_TAG, "mCUCCLogin\uff08\uff09onFailed\uff08\uff09\u65b9\u6cd5  code==" + i + " status==" + status + "  s==" + msg + "  seq=" + seq);
            }

            @Override
            public void onSuccess(int type, String msg, int status, Object o, String seq) {
                try {
                    Logger.info(LOG_TAG, "mCUCCLogin\uff08\uff09onSuccess\uff08\uff09\u65b9\u6cd5  seq=" + seq + "    msg=" + msg + "      code=" + type + "     status=" + status + "       response=" + o);
                    if (type == 0) {
                        // If o is null, toString throws, and the catch below reports 2003.
                        String response = o.toString();
                        JSONObject jObject = new JSONObject(response);
                        String accessCode = jObject.optString("accessCode");
                        if (!accessCode.isEmpty()) {
                            // Verification runs before the SDK cache is cleared, so the access
                            // code is read first. A success with an empty accessCode is reported
                            // as a 2003 failure, and buildResultJson packs type, status, msg and
                            // seq into the message.
                            verifyPhoneNumber(accessCode, "", "2");
                            ToolUtils.clearCache(context);
                        } else {
                            reportResult(2003, buildResultJson(type, msg, status, seq), 11, status + "", msg, SystemClock.uptimeMillis() - startTime);
                        }
                    } else {
                        reportResult(2003, buildResultJson(type, msg, status, seq), 11, status + "", msg, SystemClock.uptimeMillis() - startTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportResult(2003, "mCUCCAuth()" + e.toString(), 11, 2003 + "", e.getClass().getName(), SystemClock.uptimeMillis() - startTime);
                }
            }
        });
    }

    private void preLoginCtcc(String appid, String appkey) {
        startTime = SystemClock.uptimeMillis();
        // total timeout in seconds
        Integer getPhoneInfoTimeOut = (Integer) PrefsStore.get(context, "getPhoneInfoTimeOut", 4);
        if (getPhoneInfoTimeOut == null) getPhoneInfoTimeOut = 4;
        // connect and read timeouts are half of the total timeout, in milliseconds
        CtSetting setting = new CtSetting(getPhoneInfoTimeOut * 1000 / 2, getPhoneInfoTimeOut * 1000 / 2, getPhoneInfoTimeOut * 1000);
        CtAuth.getInstance().requestPreLogin(setting, new ResultListener() {
            @Override
            public void onResult(String msg) {
                try {
                    // Success needs a non-empty message, result 0 and a data object. Every other
                    // case reports 2003 with the raw message as both msg and info.
                    if (StringUtil.isNotEmpty(msg)) {
                        JSONObject jObject = new JSONObject(msg);
                        int code = jObject.optInt("result");
                        if (code == 0) {
                            JSONObject dataObj = jObject.optJSONObject("data");
                            if (dataObj != null) {
                                String mobile = dataObj.optString("number");
                                String accessCode = dataObj.optString("accessCode");
                                String gwAuth = dataObj.optString("gwAuth");
                                // The number, access code and gwAuth are saved before verifying,
                                // so later code can read them even if verification fails.
                                PrefsStore.put(context, "ctcc_number", mobile);
                                PrefsStore.put(context, "ctcc_accessCode", accessCode);
                                PrefsStore.put(context, "ctcc_gwAuth", gwAuth);
                                verifyPhoneNumber(accessCode, gwAuth, "3");
                            } else {
                                reportResult(2003, msg, 11, 2003 + "", msg, SystemClock.uptimeMillis() - startTime);
                            }
                        } else {
                            reportResult(2003, msg, 11, 2003 + "", msg, SystemClock.uptimeMillis() - startTime);
                        }
                    } else {
                        reportResult(2003, msg, 11, 2003 + "", msg, SystemClock.uptimeMillis() - startTime);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    reportResult(2003, "mCTCCAuth()" + e.toString(), 11, 2003 + "", e.getClass().getName(), SystemClock.uptimeMillis() - startTime);
                }
            }
        });
    }

    /**
     * Builds the JSON payload, encrypts it with AES, and Base64-encodes it as URL-safe text with
     * no padding and no line breaks. Success goes to onEvent with status 2000. Any failure goes to
     * onResult with 2003.
     */
    private void verifyPhoneNumber(String token, String gwAuth, String operatorType) {
        try {
            String appId = (String) PrefsStore.get(context, "appId", "");
            String accountFlag = (String) PrefsStore.get(context, "accountFlag", "");
            JSONObject json = new JSONObject();
            json.put("ap", appId);
            json.put("tk", token);
            // Only the third flow supplies gwAuth, so "au" appears only for operator code "3".
            if (operatorType != null && "3".equals(operatorType)) {
                json.put("au", gwAuth);
            }
            json.put("dd", PrefsStore.get(context, "DID", ""));
            json.put("ud", PrefsStore.get(context, "uuid", ""));
            json.put("vs", "2.3.0.1");
            // The derived string is split: characters 0–15 become the AES key and everything from
            // index 16 on becomes the IV. A result shorter than 16 characters throws here, and the
            // catch reports 2003.
            String aesKey = AesUtils.deriveKey(secretKey);
            String aesIv = aesKey.substring(16);
            aesKey = aesKey.substring(0, 16);
            byte[] encryptByte = AesUtils.encrypt(json.toString().getBytes("utf-8"), aesKey, aesIv);
            String postToken = Base64.encodeToString(encryptByte, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject keyValue = new JSONObject();
            // With accountFlag "1", appId is embedded in the prefix. For example, operator "1" and
            // appId "abc" give "A1abc-<payload>", and without the flag the prefix is
            // "A1-<payload>".
            if (StringUtil.isNotEmpty(accountFlag) && "1".equals(accountFlag)) {
                keyValue.put("token", "A" + operatorType + appId + "-" + postToken);
            } else {
                keyValue.put("token", "A" + operatorType + "-" + postToken);
            }
            // The JSON token goes out as result, the raw carrier token is passed alongside, and
            // the cost is measured from the carrier call's startTime.
            reportEvent(2000, keyValue.toString(), token, SystemClock.uptimeMillis() - startTime);
        } catch (Exception e) {
            e.printStackTrace();
            reportResult(2003, "phoneNumVerify()" + e.toString(), 11, 2003 + "", e.getClass().getName(), SystemClock.uptimeMillis() - startTime);
        }
    }

    /**
     * Numbers are stored as strings, and a null msg or seq is left out of the JSON entirely.
     */
    private String buildResultJson(int type, String msg, int status, String seq) {
        JSONObject returnData = new JSONObject();
        try {
            returnData.put("code", type + "");
            returnData.put("status", status + "");
            if (msg != null) {
                returnData.put("msg", msg);
            }
            if (seq != null) {
                returnData.put("seq", seq);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Even after reporting the failure, the method still returns whatever JSON was built
            // so far.
            reportResult(2003, "CUCCtoJsonString" + e.toString(), 11, 2003 + "", e.getClass().getName(), SystemClock.uptimeMillis() - startTime);
        }
        return returnData.toString();
    }

    private void resolveOperator() {
        // Clearing first means a stale carrier from an earlier attempt never survives into this
        // one.
        operatorType = null;
        operatorAppId = null;
        operatorAppKey = null;
        String operator = OperatorUtils.getOperator(context);
        // If getOperator returned null, the switch on a String would throw NullPointerException,
        // which checkAndStart reports as 1014.
        switch (operator) {
            case "CMCC":
                operatorType = operator;
                operatorAppId = (String) PrefsStore.get(context, "cmccAppid", "");
                operatorAppKey = (String) PrefsStore.get(context, "cmccAppkey", "");
                break;
            case "CUCC":
                operatorType = operator;
                operatorAppId = (String) PrefsStore.get(context, "cuccAppid", "");
                operatorAppKey = (String) PrefsStore.get(context, "cuccAppkey", "");
                break;
            case "CTCC":
                operatorType = operator;
                operatorAppId = (String) PrefsStore.get(context, "ctccAppid", "");
                operatorAppKey = (String) PrefsStore.get(context, "ctccAppkey", "");
                break;
            default:
                // An unrecognized operator falls back to the CMCC credentials, so startAuth still
                // tries the AuthnHelper flow.
                operatorType = "CMCC";
                operatorAppId = (String) PrefsStore.get(context, "cmccAppid", "");
                operatorAppKey = (String) PrefsStore.get(context, "cmccAppkey", "");
        }
    }

}
