/*
 * Holds app update data from the version response: UpdatePackage pairs an update status with an
 * UpdateInfo that describes the package by version, size, name, description, download URL, type
 * and title.
 */
package com.privetor.yourcar.data;

public class UpdateInfo {

    /** api/app/v1/version data: 0 no update, 1 silent download, 2 or other: prompt */
    public static class UpdatePackage {
        public int update_status;
        public UpdateInfo app_version_info;
    }


    public String version;
    public String apk_size;
    public String apk_name;
    public String desc;
    /**
     * This status is a field of its own, separate from UpdatePackage.update_status, and nothing in
     * this class copies one into the other.
     */
    public int update_status;
    public String update_url;
    public String app_type;
    /**
     * title is the only field with no getter or setter, so it is read through the public field.
     */
    public String title;

    public String getApk_name() {
        return apk_name;
    }

    public String getApk_size() {
        return apk_size;
    }

    public String getApp_type() {
        return app_type;
    }

    public String getDesc() {
        return desc;
    }

    public int getUpdate_status() {
        return update_status;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public String getVersion() {
        return version;
    }

    public void setApk_name(String apk_name) {
        this.apk_name = apk_name;
    }

    public void setApk_size(String apk_size) {
        this.apk_size = apk_size;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUpdate_status(int update_status) {
        this.update_status = update_status;
    }

    public void setUpdate_url(String update_url) {
        this.update_url = update_url;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
