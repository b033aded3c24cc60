/*
 * Parcelable notice category with five strings and a nullable unread count. The parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, and CREATOR builds instances
 * and arrays from a parcel.
 */
package com.privetor.yourcar.data.msg;

import android.os.Parcel;
import android.os.Parcelable;

/** 消息中心里的一类通知；info_keys 作为 business_key 去取这一类的通知列表 */
public class MsgKey implements Parcelable {
    public String icon;
    public String title;
    public String info;
    public String time;
    public Integer unread_num;
    public String info_keys;

    public MsgKey() {
    }

    /**
     * Reads must follow the write order below; inserting a field in only one place shifts every
     * later value.
     */
    protected MsgKey(Parcel in) {
        icon = in.readString();
        title = in.readString();
        info = in.readString();
        time = in.readString();
        // Read as a boxed value, so a null count survives the round trip.
        unread_num = (Integer) in.readValue(Integer.class.getClassLoader());
        info_keys = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(info);
        dest.writeString(time);
        dest.writeValue(unread_num);
        dest.writeString(info_keys);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgKey> CREATOR = new Creator<MsgKey>() {
        @Override
        public MsgKey createFromParcel(Parcel in) {
            return new MsgKey(in);
        }

        @Override
        public MsgKey[] newArray(int size) {
            return new MsgKey[size];
        }
    };
}
