/*
 * Holds a parsed custom message: its kind, its source platform, an untyped payload and a text
 * description, all filled by the single constructor.
 */
package com.branerio.imlib.model;

/**
 * 自定义消息的内容，以 JSON 放在 TIMCustomElem 的 data 里：
 * {"type":"revoke|share|invalid","platform":{},"data":...,"type_desc":"..."}
 */
public class CustomElem {
    public CustomType type;
    public Platform platform;
    public Object data;
    public String type_desc;

    public CustomElem(CustomType type, Platform platform, Object data, String type_desc) {
        this.type = type;
        this.platform = platform;
        this.data = data;
        this.type_desc = type_desc;
    }
}
