package com.baidu.location;

/** Stand-in for the Baidu location SDK's listener (not served by any registry): what MainActivity implements. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
