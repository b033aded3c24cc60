// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): what a fix should include.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    String coorType = "gcj02";
    boolean needPoiList;
    boolean needAddress;
    /**
     * Stored only here; in the SDK it decides whether stop() kills the location service process.
     */
    boolean ignoreKillProcess = true;

    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setIsNeedLocationPoiList(boolean need) { this.needPoiList = need; }
    public void setIsNeedAddress(boolean need) { this.needAddress = need; }
    public void setIgnoreKillProcess(boolean ignore) { this.ignoreKillProcess = ignore; }
}
