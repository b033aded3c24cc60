/*
 * Parcelable pair of a key and a name. Its parcel constructor and writeToParcel move both strings
 * in the same order, and CREATOR builds instances and arrays from a parcel.
 */
package com.privetor.yourcar.data.msg;

import android.os.Parcel;
import android.os.Parcelable;

/** 动态消息的一种筛选 */
public class BusinessType implements Parcelable {
    public String business_keys;
    public String name;

    public BusinessType() {
    }

    /**
     * Reads in the order writeToParcel writes; changing one without the other swaps the two
     * fields.
     */
    protected BusinessType(Parcel in) {
        business_keys = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(business_keys);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BusinessType> CREATOR = new Creator<BusinessType>() {
        @Override
        public BusinessType createFromParcel(Parcel in) {
            return new BusinessType(in);
        }

        @Override
        public BusinessType[] newArray(int size) {
            return new BusinessType[size];
        }
    };
}
