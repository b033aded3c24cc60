package com.branerio.imlib.model;

import app.util2.JsonUtils;

public class PreCustomElem extends CustomElem {
    public ShowType showType=ShowType.normal;

    public PreCustomElem(CustomType type, Platform platform, Object data, String report_addition, ShowType showType) {
        super(type, platform, data, report_addition);
        this.showType=showType;
    }

    /**
     * Parses ext twice: once into this class, once to pull the raw "data" field so it can be
     * re-read as a typed object.
     */
    public static PreCustomElem create(String ext) {
        PreCustomElem ProductElem = (PreCustomElem) JsonUtils.INSTANCE.fromJson(ext, PreCustomElem.class);
        String data = JsonUtils.INSTANCE.getString(ext, "data");
        // A missing or unknown type deserializes to null; mapping it to invalid keeps the switch
        // below from throwing NullPointerException.
        if (ProductElem.type == null) {
            ProductElem.type = CustomType.invalid;
        }
        // Only share payloads are re-parsed; other types keep whatever data the first parse
        // produced.
        if (ProductElem.showType == null) {
            ProductElem.showType = ShowType.normal;
        }
        switch (ProductElem.type) {
            case share:
                ProductElem.data = JsonUtils.INSTANCE.fromJson(data, ShareElem.class);
                break;
        }
        return ProductElem;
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
