/*
 * Parcelable summary of an unread count and a list of BusinessType items. CREATOR rebuilds it by
 * reading the count, then the typed list, in the order writeToParcel writes them.
 */
package com.privetor.yourcar.data.msg;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** 消息中心里的动态消息汇总：未读数和筛选种类 */
public class Moments implements Parcelable {
    public Integer unread_num;
    public List<BusinessType> msg_types;

    public Moments() {
    }

    protected Moments(Parcel in) {
        // readValue and writeValue keep a null count as null, which a primitive int could not.
        unread_num = (Integer) in.readValue(Integer.class.getClassLoader());
        // Built with BusinessType.CREATOR to match writeTypedList below.
        msg_types = in.createTypedArrayList(BusinessType.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(unread_num);
        dest.writeTypedList(msg_types);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Moments> CREATOR = new Creator<Moments>() {
        @Override
        public Moments createFromParcel(Parcel in) {
            return new Moments(in);
        }

        @Override
        public Moments[] newArray(int size) {
            return new Moments[size];
        }
    };
}
