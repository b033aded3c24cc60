/*
 * Lists the custom message kinds, each with a string key that support checks raw type strings
 * against.
 */
package com.branerio.imlib.model;

public enum CustomType {
    revoke("revoke"),
    share("share"),
    invalid("invalid");
    public String key;

    CustomType(String key) {
        this.key = key;
    }

    /**
     * Compares against each current key, which setKey can change; a null type returns false.
     */
    public static boolean support(String type) {
        CustomType[] values = values();
        for (CustomType customType : values) {
            if (customType.getKey().equals(type)) {
                return true;
            }
        }
        return false;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
