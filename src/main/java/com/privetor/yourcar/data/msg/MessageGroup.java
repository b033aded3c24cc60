/*
 * Model of one message group, with its unread count, name, picture, info text, time and info keys.
 * Gson fills each field from the JSON key named in its SerializedName annotation, and the getters
 * and setters wrap the public fields.
 */
package com.privetor.yourcar.data.msg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageGroup {
    @SerializedName("unread_num")
    public int unreadNum;
    @SerializedName("name")
    public String name;
    @SerializedName("pic")
    public String pic;
    @SerializedName("info")
    public String info;
    @SerializedName("time")
    public String time;
    @SerializedName("info_keys")
    public List<String> infoKeys;


    /**
     * Stores the given list itself rather than a copy, so later changes to the caller's list show
     * up in infoKeys.
     */
    public MessageGroup(int unreadNum, String name, String pic, String info, String time, List<String> infoKeys) {
        this.unreadNum = unreadNum;
        this.name = name;
        this.pic = pic;
        this.info = info;
        this.time = time;
        this.infoKeys = infoKeys;
    }

    public String getInfo() {
        return info;
    }

    public List<String> getInfoKeys() {
        return infoKeys;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getTime() {
        return time;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setInfoKeys(List<String> infoKeys) {
        this.infoKeys = infoKeys;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }
}
