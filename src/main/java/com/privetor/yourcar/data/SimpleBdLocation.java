/*
 * Mutable holder for coordinates and place names with plain getters and setters. The setters store
 * values without checks, so every field stays null until set, and the coordinate format is up to
 * the caller.
 */
package com.privetor.yourcar.data;

/**
 * 最近一次定位结果 (坐标以字符串保存, 无效坐标为空串)
 */
public class SimpleBdLocation {
    private String latitude;
    private String longitude;
    private String province;
    private String city;
    private String district;

    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
}
