// Stand-in for the Baidu location SDK's LocationClientOption. Only the scan span and the address
// switch change what this stand-in does; the other settings are taken and have no effect here.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan = 1000;
    boolean isNeedAddress;

    public enum LocationMode {Hight_Accuracy, Battery_Saving, Device_Sensors}

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedAltitude(boolean isNeedAltitude) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setWifiCacheTimeOut(int timeOut) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
