/*
 * Extends a custom message element with a show type and rebuilds one from JSON text. create parses
 * the whole text, fills a missing type and show type with defaults, then, for share elements only,
 * parses the data field again as a ShareElem.
 */
package com.branerio.imlib.model;

import app.util2.JsonUtils;

public class PreCustomElem extends CustomElem {
    public ShowType showType=ShowType.normal;

    public PreCustomElem(CustomType type, Platform platform, Object data, String type_desc, ShowType showType) {
        super(type, platform, data, type_desc);
        this.showType=showType;
    }

    public static PreCustomElem create(String ext) {
        PreCustomElem elem = (PreCustomElem) JsonUtils.INSTANCE.fromJson(ext, PreCustomElem.class);
        String data = JsonUtils.INSTANCE.getString(ext, "data");
        if (elem.type == null) {
            elem.type = CustomType.invalid;
        }
        if (elem.showType == null) {
            elem.showType = ShowType.normal;
        }
        // The null type was replaced by invalid above because a switch on a null enum throws; only
        // share replaces data, and every other type keeps the first parse's result.
        switch (elem.type) {
            case share:
                elem.data = JsonUtils.INSTANCE.fromJson(data, ShareElem.class);
                break;
        }
        return elem;
    }

    public  ShowType getShowType() {
        return showType;
    }

    public  void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public enum ShowType {
        normal("normal"),
        preSend("preSend");
        public String key;

        ShowType(String key) {
            this.key = key;
        }


        public String getKey() {
            return key;
        }

        public  void setKey(String key) {
            this.key = key;
        }
    }
}
