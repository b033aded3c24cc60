/*
 * Runs a one-tap login attempt through one of several carrier SDKs and hands the outcome to a
 * single registered LoginCallback. preStart claims the AuthState.canOpen flag and, on an executor,
 * dispatches by operator string: the CMCC and default path asks AuthnHelper for a token, CTCC uses
 * values cached in PrefsStore, and CUCC opens an auth page through UiOauthManager. Successful CMCC
 * and CUCC results both reach requestCuccToken, which builds an encrypted token string and reports
 * it. reportResult and reportToken set canOpen back to true, which is what lets a later preStart
 * run again. init must come first, since the flows read context, authnHelper and appKey.
 */
package app.auth;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.sdk.base.api.UiOauthListener;
import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.mobile.handler.UiHandler;
import com.sdk.mobile.manager.login.cucc.UiOauthManager;
import com.sdk.mobile.manager.login.manager.UiConfig;

import app.login.core.AuthState;
import app.login.core.Reporter;
import app.util.AesUtils;
import app.util.Logger;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ResultParser;
import app.util.StringUtil;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Process-wide singleton whose fields are public and mutable, so any caller can change the state
 * the flows read.
 */
public class AuthLoginManager {

    /**
     * volatile makes a fully constructed instance visible to threads that read it outside the lock
     * in getInstance.
     */
    public static volatile AuthLoginManager instance;
    public Context context;
    public AuthnHelper authnHelper;
    public String appKey;
    // Guards the CUCC auth page result so it is handled only once
    public boolean isCuccPending = false;
    /**
     * Page handle from the CUCC auth flow, kept so dismissUi can close the page once a token is
     * reported; it is set to null on the CMCC path.
     */
    public UiHandler uiHandler;
    // Guards the CMCC token result so it is handled only once
    public static boolean isTokenPending;
    public LoginCallback callback;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each creating one.
     */
    public static AuthLoginManager getInstance() {
        if (instance == null) {
            synchronized (AuthLoginManager.class) {
                if (instance == null) {
                    instance = new AuthLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * No null checks; openLoginAuthMethod is the only entry point here that tests whether context
     * was set.
     */
    public void init(Context appContext, AuthnHelper authnHelper, String key) {
        this.context = appContext;
        this.authnHelper = authnHelper;
        this.appKey = key;
    }

    /**
     * In both result methods callUptime is the uptime when the worker started, while startUptime
     * and startTimeMillis are passed through unchanged from the caller.
     */
    public interface LoginCallback {

        void onToken(int code, String result, String token, long callUptime, long startUptime, long startTimeMillis);

        void onError(int code, String message, int loginType, String flag, String info, long callUptime, long startUptime, long startTimeMillis);

        void onDismiss();
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * getAndSet(false) lets only one caller schedule work until a result resets the flag; when the
     * flag is already false the call does nothing and no callback fires.
     */
    public void preStart(final ExecutorService executor, final boolean isFinish, final String appId, final String appKey, final String operator, final long startUptime, final long startTimeMillis) {
        if (AuthState.canOpen.getAndSet(false)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    AuthState.runStartTime = SystemClock.uptimeMillis();
                    Long time = SystemClock.uptimeMillis();
                    try {
                        Logger.info("ProcessLogger", "startOpenLoginAuth===isFinish=" + isFinish);
                        // The callback's onDismiss runs before any carrier flow starts.
                        AuthLoginManager.this.notifyDismiss();
                        // A null operator makes this switch throw NullPointerException, which the
                        // catch below reports as 1014; an unknown operator takes the CMCC path.
                        switch (operator) {
                            case "CMCC":
                                Reporter.get().prepare();
                                AuthLoginManager.this.startTokenAuth(appId, appKey, isFinish, time.longValue(), startUptime, startTimeMillis);
                                break;
                            case "CTCC":
                                AuthLoginManager.this.startCtccAuth(appId, appKey, isFinish, time.longValue(), startUptime, startTimeMillis);
                                break;
                            case "CUCC":
                                Reporter.get().prepare();
                                AuthLoginManager.this.openCuccAuthPage(isFinish, time.longValue(), startUptime, startTimeMillis);
                                break;
                            default:
                                Reporter.get().prepare();
                                AuthLoginManager.this.startTokenAuth(appId, appKey, isFinish, time.longValue(), startUptime, startTimeMillis);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // loginType 3 marks failures raised before a carrier callback, while
                        // failures inside SDK callbacks use 4.
                        AuthLoginManager.this.reportResult(1014, "prestart()" + e.toString(), 3, "1014", e.getClass().getName(), time.longValue(), startUptime, startTimeMillis);
                    }
                }
            });
        }
    }

    private void startTokenAuth(String appId, String appKey, boolean isFinish, long callUptime, long startUptime, long startTimeMillis) {
        Reporter.get().prepare();
        this.requestLoginToken(appId, appKey, isFinish, callUptime, startUptime, startTimeMillis);
    }

    /**
     * All three cached values must be non-empty to call ResultParser.login; otherwise the outcome
     * goes only to Reporter and reportResult is not called, so canOpen is not reset here.
     */
    private void startCtccAuth(String appId, String appKey, boolean isFinish, long callUptime, long startUptime, long startTimeMillis) {
        String number = (String) PrefsStore.get(this.context, "ctcc_number", "");
        String accessCode = (String) PrefsStore.get(this.context, "ctcc_accessCode", "");
        String gwAuth = (String) PrefsStore.get(this.context, "ctcc_gwAuth", "");
        if (StringUtil.isNotEmpty(number) && StringUtil.isNotEmpty(accessCode) && StringUtil.isNotEmpty(gwAuth)) {
            Reporter.get().prepare();
            ResultParser.login(this.context, accessCode, number, gwAuth, appId, appKey, isFinish, callUptime, startUptime, startTimeMillis);
        } else {
            Reporter.get().report(3, "CTCC", startUptime, startTimeMillis);
        }
    }

    /**
     * The flag is raised before loginAuth so the listener acts only on the first callback it gets;
     * it is static, so it is shared with any other instance.
     */
    private void requestLoginToken(String appId, String appKey, final boolean isFinish, final long callUptime, final long startUptime, final long startTimeMillis) {
        isTokenPending = true;
        this.authnHelper.loginAuth(appId, appKey, new TokenListener() {
            @Override
            public void onGetTokenComplete(int i, JSONObject jsonObject) {
                if (isTokenPending) {
                    isTokenPending = false;
                    try {
                        if (jsonObject != null) {
                            if (jsonObject.has("resultCode")) {
                                int n = jsonObject.optInt("resultCode");
                                // Success needs both a token key and resultCode 103000; the token
                                // then becomes the access code for requestCuccToken with sequence
                                // "1" and no page handle.
                                if (jsonObject.has("token") && n == 103000) {
                                    String accessCode = jsonObject.optString("token");
                                    AuthLoginManager.this.requestCuccToken("1", accessCode, null, isFinish, callUptime, startUptime, startTimeMillis);
                                } else if (n != 102101 && n != 102102 && n != 102103 && n != 200025 && n != 102507) {
                                    if (n == 200020) {
                                        AuthLoginManager.this.reportResult(1011, "点击返回，用户取消免密登录", 4, "" + n, jsonObject.toString(), callUptime, startUptime, startTimeMillis);
                                    } else {
                                        AuthLoginManager.this.reportResult(1003, "loginAuth()" + jsonObject.toString(), 4, "" + n, ResultParser.parseErrorType(jsonObject), callUptime, startUptime, startTimeMillis);
                                        if (isFinish && AuthLoginManager.this.authnHelper != null) {
                                            AuthLoginManager.this.authnHelper.quitAuthActivity();
                                        }
                                    }
                                } else {
                                    AuthLoginManager.this.reportResult(1007, "loginAuth()" + jsonObject.toString(), 4, "" + n, ResultParser.parseErrorType(jsonObject), callUptime, startUptime, startTimeMillis);
                                    if (isFinish && AuthLoginManager.this.authnHelper != null) {
                                        AuthLoginManager.this.authnHelper.quitAuthActivity();
                                    }
                                }
                            } else {
                                // A response without resultCode is reported as 1003 with the flag
                                // "1003".
                                AuthLoginManager.this.reportResult(1003, "loginAuth()" + jsonObject.toString(), 4, "1003", ResultParser.parseErrorType(jsonObject), callUptime, startUptime, startTimeMillis);
                                if (isFinish && AuthLoginManager.this.authnHelper != null) {
                                    AuthLoginManager.this.authnHelper.quitAuthActivity();
                                }
                            }
                        } else {
                            AuthLoginManager.this.reportResult(1003, "loginAuth()SDK获取token失败", 4, "1003", "SDK获取token失败", callUptime, startUptime, startTimeMillis);
                            if (isFinish && AuthLoginManager.this.authnHelper != null) {
                                AuthLoginManager.this.authnHelper.quitAuthActivity();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AuthLoginManager.this.reportResult(1014, "loginAuth()" + e.toString(), 4, "1014", e.getClass().getName(), callUptime, startUptime, startTimeMillis);
                        if (isFinish && AuthLoginManager.this.authnHelper != null) {
                            AuthLoginManager.this.authnHelper.quitAuthActivity();
                        }
                    }
                }
            }
        });
    }

    private void openCuccAuthPage(final boolean isFinish, final long callUptime, final long startUptime, final long startTimeMillis) {
        UiConfig config = new UiConfig();
        config.setAdapterSystemBar(true);
        config.setShowLoading(false);
        config.setShowProtocolBox(true);
        this.isCuccPending = true;
        // Timeout defaults to 4 when nothing is stored; a stored value that is not an Integer
        // throws ClassCastException, which preStart's catch reports as 1014.
        Integer timeout = (Integer) PrefsStore.get(this.context, "getPhoneInfoTimeOut", 4);
        if (timeout == null) {
            timeout = 4;
        }
        UiOauthManager.getInstance(this.context).openActivity(config, timeout, new UiOauthListener() {
            @Override
            public void onSuccess(OauthResultMode oauthResultMode, UiHandler uiHandler) {
                // Checked and cleared on the callback thread so that only the first onSuccess is
                // handled.
                if (isCuccPending) {
                    isCuccPending = false;
                    try {
                        if (oauthResultMode.getObject() != null) {
                            String objStr = oauthResultMode.getObject().toString();
                            JSONObject object = new JSONObject(objStr);
                            String accessCode = object.optString("accessCode");
                            int code = oauthResultMode.getCode();
                            int status = oauthResultMode.getStatus();
                            // Success needs a non-empty accessCode and code 0; the page handle is
                            // passed on so requestCuccToken can store it and later close the page.
                            if (StringUtil.isNotEmpty(accessCode) && code == 0) {
                                AuthLoginManager.this.requestCuccToken("2", accessCode, uiHandler, isFinish, callUptime, startUptime, startTimeMillis);
                            } else if (101007 == status) {
                                AuthLoginManager.this.reportResult(1011, "点击返回，用户取消免密登录", 4, "" + status, AuthLoginManager.this.resultToJsonBrief(oauthResultMode, callUptime, startUptime, startTimeMillis), callUptime, startUptime, startTimeMillis);
                            } else {
                                AuthLoginManager.this.reportResult(1003, AuthLoginManager.this.resultJson(oauthResultMode, callUptime, startUptime, startTimeMillis), 4, "1003", AuthLoginManager.this.resultToJsonBrief(oauthResultMode, callUptime, startUptime, startTimeMillis), callUptime, startUptime, startTimeMillis);
                                if (isFinish) {
                                    uiHandler.finish();
                                }
                            }
                        } else {
                            AuthLoginManager.this.reportResult(1003, AuthLoginManager.this.resultJson(oauthResultMode, callUptime, startUptime, startTimeMillis), 4, "1003", AuthLoginManager.this.resultToJsonBrief(oauthResultMode, callUptime, startUptime, startTimeMillis), callUptime, startUptime, startTimeMillis);
                            if (isFinish) {
                                uiHandler.finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (isFinish) {
                            uiHandler.finish();
                        }
                        AuthLoginManager.this.reportResult(1014, "mCUCCLogin()" + e.toString(), 4, "1014", e.getClass().getName(), callUptime, startUptime, startTimeMillis);
                    }
                }
            }

            @Override
            public void onFailed(OauthResultMode oauthResultMode, UiHandler uiHandler) {
                if (isFinish) {
                    uiHandler.finish();
                }
                AuthLoginManager.this.reportResult(1007, AuthLoginManager.this.resultJson(oauthResultMode, callUptime, startUptime, startTimeMillis), 4, "1007", AuthLoginManager.this.resultToJsonBrief(oauthResultMode, callUptime, startUptime, startTimeMillis), callUptime, startUptime, startTimeMillis);
            }
        });
    }

    /**
     * The payload JSON (keys ap, tk, dd, ud, vs) is encrypted, Base64-encoded and given a prefix
     * before being reported with code 1000. The result JSON holds the prefixed string under
     * "token", and the raw access code is passed as the token argument.
     */
    private void requestCuccToken(String seq, String tokenFlag, UiHandler handler, boolean isFinish, long callUptime, long startUptime, long startTimeMillis) {
        try {
            String appId = (String) PrefsStore.get(this.context, "appId", "");
            String accountFlag = (String) PrefsStore.get(this.context, "accountFlag", "");
            // The handle is stored before any step that can throw, so dismissUi in the catch can
            // still close the page.
            this.uiHandler = handler;
            JSONObject object = new JSONObject();
            object.put("ap", appId);
            object.put("tk", tokenFlag);
            object.put("dd", PrefsStore.get(this.context, "DID", ""));
            object.put("ud", PrefsStore.get(this.context, "uuid", ""));
            object.put("vs", "2.3.0.1");
            // The derived string is split into two 16-char halves for the cipher
            String keyTmp = AesUtils.deriveKey(this.appKey);
            // If the derived string is shorter than 16 characters, substring throws and the catch
            // reports 1014.
            String key = keyTmp.substring(0, 16);
            String iv = keyTmp.substring(16);
            byte[] encrypted = AesUtils.encrypt(object.toString().getBytes("utf-8"), key, iv);
            // URL-safe with no padding or wrapping, so the encoded text holds no '+', '/', '=' or
            // line breaks.
            String tk = Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject resultJson = new JSONObject();
            String flag = "A" + seq + "-";
            if (StringUtil.isNotEmpty(accountFlag) && "1".equals(accountFlag)) {
                // For example, seq "2", appId "abc" and accountFlag "1" give the prefix "A2abc-",
                // while any other accountFlag gives "A2-".
                flag = "A" + seq + appId + "-";
            }
            resultJson.put("token", flag + tk);
            this.reportToken(1000, resultJson.toString(), tokenFlag, callUptime, startUptime, startTimeMillis);
            if (isFinish) {
                this.dismissUi();
                if (this.authnHelper != null) {
                    this.authnHelper.quitAuthActivity();
                }
            }
        } catch (Exception e) {
            // Failures here are reported with loginType 3, and the UI is still torn down when
            // isFinish is true.
            this.reportResult(1014, "getMobileNum()" + e.toString(), 3, "1014", e.getClass().getName(), callUptime, startUptime, startTimeMillis);
            if (isFinish) {
                this.dismissUi();
                if (this.authnHelper != null) {
                    this.authnHelper.quitAuthActivity();
                }
            }
        }
    }


    /**
     * Needs context from init; it checks canOpen without claiming it, so the flag stays true on
     * success.
     */
    public void openLoginAuthMethod() {
        if (this.context != null) {
            AuthState.startTime = SystemClock.uptimeMillis();
            long uptimeMillis = SystemClock.uptimeMillis();
            long currentTimeMillis = System.currentTimeMillis();
            try {
                Logger.info("ProcessLogger", "openLoginAuthMethod===" + AuthState.canOpen.get());
                if (NetworkUtils.isAvailable(this.context) && AuthState.canOpen.get()) {
                    AuthState.opened.set(true);
                    // A null operator is passed to Reporter here, unlike the CTCC path, which
                    // passes "CTCC".
                    Reporter.get().report(3, null, uptimeMillis, currentTimeMillis);
                    AuthState.allowOpen = false;
                } else {
                    // Offline or with canOpen false, this reports 1031, and reportResult then sets
                    // canOpen to true.
                    this.reportResult(1031, "拉起授权页请求频繁", 3, "1031", "拉起授权页请求频繁", SystemClock.uptimeMillis(), uptimeMillis, currentTimeMillis);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.reportResult(1014, "openLoginAuthMethod()" + e.toString(), 3, "1014", e.getClass().getName(), SystemClock.uptimeMillis(), uptimeMillis, currentTimeMillis);
            }
        } else {
            // Before init there is no context, so the event goes straight to Reporter rather than
            // through the callback.
            Reporter.get().reportEvent(1014, 3, "3", "0", "openLoginAuthMethod()未初始化", "" + System.currentTimeMillis(), 0L, 0L, "1014", "openLoginAuthMethod()未初始化", false, false);
        }
    }

    /**
     * canOpen is reset before the callback runs, so a callback may start a new attempt; with no
     * callback the result is dropped but the flag is still reset.
     */
    public void reportResult(int code, String message, int loginType, String flag, String info, long callUptime, long startUptime, long startTimeMillis) {
        AuthState.canOpen.set(true);
        if (this.callback != null) {
            this.callback.onError(code, message, loginType, flag, info, callUptime, startUptime, startTimeMillis);
        }
    }

    public void reportToken(int code, String result, String token, long callUptime, long startUptime, long startTimeMillis) {
        AuthState.canOpen.set(true);
        if (this.callback != null) {
            this.callback.onToken(code, result, token, callUptime, startUptime, startTimeMillis);
        }
    }

    /**
     * Clearing the field after closing makes repeated calls do nothing.
     */
    public void dismissUi() {
        if (this.uiHandler != null) {
            this.uiHandler.disMiss();
            this.uiHandler.finish();
            this.uiHandler = null;
        }
    }

    private void notifyDismiss() {
        if (this.callback != null) {
            this.callback.onDismiss();
        }
    }

    /**
     * Code and status are stored as strings, null msg, obj and seq are left out, and on failure it
     * reports 1014 and still returns the fields added so far.
     */
    private String resultJson(OauthResultMode oauthResultMode, long callUptime, long startUptime, long startTimeMillis) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", "" + oauthResultMode.getCode());
            object.put("status", "" + oauthResultMode.getStatus());
            String msg = oauthResultMode.getMsg();
            if (msg != null) {
                object.put("msg", msg);
            }
            Object object1 = oauthResultMode.getObject();
            if (object1 != null) {
                object.put("obj", oauthResultMode.getObject());
            }
            String seq = oauthResultMode.getSeq();
            if (seq != null) {
                object.put("seq", oauthResultMode.getSeq());
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.reportResult(1014, "CUCCtoJsonString" + e.toString(), 4, "1014", e.getClass().getName(), callUptime, startUptime, startTimeMillis);
        }
        return object.toString();
    }

    /**
     * Same as resultJson but without the result object, keeping the info argument short.
     */
    private String resultToJsonBrief(OauthResultMode oauthResultMode, long callUptime, long startUptime, long startTimeMillis) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", "" + oauthResultMode.getCode());
            object.put("status", "" + oauthResultMode.getStatus());
            String msg = oauthResultMode.getMsg();
            if (msg != null) {
                object.put("msg", msg);
            }

            String seq = oauthResultMode.getSeq();
            if (seq != null) {
                object.put("seq", oauthResultMode.getSeq());
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.reportResult(1014, "CUCCtoJsonString" + e.toString(), 4, "1014", e.getClass().getName(), callUptime, startUptime, startTimeMillis);
        }
        return object.toString();
    }
}
