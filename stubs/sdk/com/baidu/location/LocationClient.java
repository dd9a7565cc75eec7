package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (not served by any registry), playing the
 * device's position: start() posts one fix to the registered listeners on the main looper, taken
 * from the system properties location.latitude, location.longitude, location.province,
 * location.city, location.district, location.address and location.citycode. The fix is
 * TypeGpsLocation when latitude and longitude are both given, else TypeNone (no fix).
 */
public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = currentFix();
                for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    static BDLocation currentFix() {
        BDLocation l = new BDLocation();
        String lat = System.getProperty("location.latitude"), lng = System.getProperty("location.longitude");
        if (lat == null || lng == null) return l;
        l.locType = BDLocation.TypeGpsLocation;
        l.latitude = Double.parseDouble(lat);
        l.longitude = Double.parseDouble(lng);
        l.province = System.getProperty("location.province");
        l.city = System.getProperty("location.city");
        l.district = System.getProperty("location.district");
        l.addrStr = System.getProperty("location.address");
        l.cityCode = System.getProperty("location.citycode");
        return l;
    }
}
