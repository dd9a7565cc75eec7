package com.baidu.location;

/** Stand-in for the Baidu location SDK's BDLocation (not served by any registry): one position fix, filled by LocationClient. */
public class BDLocation {
    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    int locType = TypeNone;
    double latitude, longitude;
    String province, city, district, addrStr, cityCode;

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getAddrStr() { return addrStr; }
    public String getCityCode() { return cityCode; }
}
