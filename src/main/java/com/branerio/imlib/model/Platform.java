/*
 * Two public string fields: device_id and uuid of the sending platform.
 */
package com.branerio.imlib.model;

/** 自定义消息来自的平台 */
public class Platform {
    public String device_id;
    public String uuid;
}
