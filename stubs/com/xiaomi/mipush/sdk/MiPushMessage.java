// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): only what the app calls.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Only content and extras exist here; the Xiaomi message also carries a title and description.
 */
public class MiPushMessage implements Serializable {
    private String content;
    private HashMap<String, String> extra = new HashMap<>();

    public MiPushMessage(String content, Map<String, String> extra) {
        this.content = content;
        if (extra != null) this.extra.putAll(extra);
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "content={" + content + "}, extra={" + extra + "}";
    }
}
