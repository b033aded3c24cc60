/* Stand-in for the China Unicom sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package com.sdk.base.framework.bean;

public class OauthResultMode {
    private final int code;
    private final String msg;
    private final int status;
    private final Object object;
    private final String seq;

    public OauthResultMode(int code, String msg, int status, Object object, String seq) {
        this.code = code;
        this.msg = msg;
        this.status = status;
        this.object = object;
        this.seq = seq;
    }

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public int getStatus() { return status; }
    public Object getObject() { return object; }
    public String getSeq() { return seq; }
}
