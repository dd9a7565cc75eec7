package com.baidu.location;

/** Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry): takes the caller's settings; the stand-in's single fix does not depend on them. */
public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    public void setLocationMode(LocationMode mode) {}
    public void setCoorType(String coorType) {}
    public void setScanSpan(int millis) {}
    public void setIsNeedAddress(boolean need) {}
    public void setOpenGps(boolean open) {}
    public void setLocationNotify(boolean notify) {}
    public void setIsNeedLocationDescribe(boolean need) {}
    public void setIsNeedLocationPoiList(boolean need) {}
    public void setIgnoreKillProcess(boolean ignore) {}
    public void SetIgnoreCacheException(boolean ignore) {}
    public void setEnableSimulateGps(boolean enable) {}
}
