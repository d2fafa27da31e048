/*
 * Lazily built singleton that finds the device position from the GPS or network provider, reports
 * coordinates to one callback and reverse-geocodes them on a background thread. The constructor
 * starts getLocation, which checks permissions, picks a provider, reads the last known fix and
 * registers locationListener for further updates, each of which re-enters showLocation.
 * showLocation passes the coordinates straight to the callback and hands them to getAddress, whose
 * result is posted back through the app handler. The latest fix is kept in a static field shared
 * with the listener, and clearAddressCallback unregisters updates and drops the singleton so the
 * next getInstance starts over.
 */
package com.dallalor.zenratia.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.dallalor.core.util.ListUtil;
import com.dallalor.core.util.LogUtil;
import com.dallalor.zenratia.HlsApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationUtils {
    private LocationManager locationManager;
    private Context mContext;
    /**
     * Set by the first setAddressCallback; from then on, setting or adding a callback replays the
     * current location at once.
     */
    private boolean isInit = false;
    /**
     * Counts getLocation attempts that found an enabled provider; the check runs before the
     * increment, so counts 0 to 3 proceed and after four attempts further calls return at once.
     */
    private int locationCount = 0;
    private static volatile LocationUtils uniqueInstance;
    private AddressCallback addressCallback;
    private static ArrayList<AddressCallback> addressCallbacks;

    public AddressCallback getAddressCallback() {
        return addressCallback;
    }

    /**
     * The first call only stores the callback, because the constructor has already started a
     * location request; later calls run showLocation immediately so the new callback gets the
     * current fix.
     */
    public void setAddressCallback(AddressCallback addressCallback) {
        this.addressCallback = addressCallback;
        if (isInit) {
            showLocation();
        } else {
            isInit = true;
        }
    }

    /**
     * onGetLocation runs synchronously on the thread that delivered the fix; onGetAddress runs
     * later on the handler thread with the geocoded address, or null when the lookup found nothing
     * or failed.
     */
    public interface AddressCallback {
        void onGetAddress(Address address);

        void onGetLocation(double latitude, double longitude);
    }

    private LocationUtils(Context context) {
        mContext = context;
        getLocation();
    }

    /**
     * Double-checked locking on the volatile field builds a single instance, keeping the first
     * caller's context; contexts passed in later calls are ignored.
     */
    public static LocationUtils getInstance(Context context) {
        if (uniqueInstance == null) {
            synchronized (LocationUtils.class) {
                if (uniqueInstance == null) {
                    addressCallbacks = new ArrayList<>();
                    uniqueInstance = new LocationUtils(context);
                }
            }
        }
        return uniqueInstance;
    }

    private void addAddressCallback(AddressCallback addressCallback) {
        addressCallbacks.add(addressCallback);
        if (isInit) {
            showLocation();
        }
    }

    public void removeAddressCallback(AddressCallback addressCallback) {
        if (addressCallbacks.contains(addressCallback)) {
            addressCallbacks.remove(addressCallback);
        }
    }

    /**
     * Drops the singleton as well, when a location manager was obtained, so the next getInstance
     * builds a fresh instance that requests location again.
     */
    public void clearAddressCallback() {
        removeLocationUpdatesListener();
        addressCallbacks.clear();
    }

    /**
     * Static so the listener's updates and any instance read the same last fix.
     */
    private static Location location;

    private void getLocation() {
        // Ends the showLocation-to-getLocation retry cycle when no fix ever arrives.
        if (locationCount > 3) {
            LogUtil.writeDebug("获取定位次数太多了");
            return;
        }

        if (AppUtil.INSTANCE.isForbidPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        if (locationManager == null) {
            locationManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
        }
        // Either fine or coarse permission is enough to continue.
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        List<String> list = locationManager.getProviders(true);
        String providerName;
        // GPS wins when both providers are enabled; with neither, the attempt ends without
        // counting toward locationCount.
        if (list.contains(LocationManager.GPS_PROVIDER)) {
            providerName = LocationManager.GPS_PROVIDER;
        } else if (list.contains(LocationManager.NETWORK_PROVIDER)) {
            providerName = LocationManager.NETWORK_PROVIDER;
        } else {
            return;
        }
        locationCount++;
        // A cached fix is delivered at once; without one the network fallback is tried.
        location = locationManager.getLastKnownLocation(providerName);
        if (location != null) {
            showLocation();
        } else {
            getLngAndLatWithNetwork();
        }
        try {
            // Updates come at most every 5000 ms or after 10 m of movement; failures to register
            // are only logged.
            locationManager.requestLocationUpdates(providerName, 5000, 10,
                    locationListener);//时间、距离

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * With no fix yet this retries getLocation, which locationCount bounds.
     */
    private void showLocation() {
        if (location == null) {
            getLocation();
        } else {

            double lat = location.getLatitude();
            double lon = location.getLongitude();
            if (addressCallback != null) {
                addressCallback.onGetLocation(lat, lon);
            }

            getAddress(lat, lon);
        }
    }

    /**
     * Geocoder lookups block, so each call starts its own thread; results are requested in
     * simplified Chinese and limited to one address.
     */
    private void getAddress(double lat, double lon) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                Geocoder geocoder = new Geocoder(mContext, Locale.SIMPLIFIED_CHINESE);
                try {
                    List<Address> addressList = geocoder.getFromLocation(lat,lon, 1);
                    if (ListUtil.isEmpty(addressList)) {
                        addresssToMainThread(null);
                    } else {
                        Address address = addressList.get(0);// 得到Address实例
                        String countryName = address.getCountryName();// 得到国家名称，比如：中国
                        String countryCode = address.getCountryCode();// 得到国家代码，比如：CN
                        String adminArea = address.getAdminArea();// 得到城市名称，比如：北京市
                        String locality = address.getLocality();// 得到区(县)名称，比如北京市海淀区
                        String subLocality = address.getSubLocality();// 得到(乡镇)名，
                        String featureName = address.getFeatureName();// 得到地点名称
                        for (int i = 0; true; i++) {// 得到周边信息，包括街道等，i=0，得到街道名称
                            String line = address.getAddressLine(i);
                            if (line == null) {
                                break;
                            }
                        }
                        // Saves country name and locality joined by a hyphen under location_area;
                        // a missing part is written as the text null, because string concatenation
                        // turns null into that word.
                        SharePreferencesUtil.saveString("location_area",countryName+"-"+locality);
                        addresssToMainThread(address);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    addresssToMainThread(null);
                }
            }
        };
        thread.start();
    }

    /**
     * Posting moves the callback off the geocoding thread; the callback field is read when the
     * post runs, so a callback replaced meanwhile gets the address and a cleared one gets nothing.
     */
    private void addresssToMainThread(final Address address) {
        HlsApp.instance.getMHandler().post(new Runnable() {
            @Override
            public void run() {
                if (addressCallback != null) {
                    LogUtil.writeDebug("获取到地址："+address);
                    addressCallback.onGetAddress(address);
                }
            }
        });

    }

    /**
     * The singleton is dropped only when a manager exists; otherwise getInstance keeps returning
     * this instance.
     */
    private void removeLocationUpdatesListener() {
        if (locationManager != null) {
            uniqueInstance = null;
            locationManager.removeUpdates(locationListener);
        }
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LogUtil.writeDebug("==onLocationChanged==");
            // The parameter shadows the static field, hence the class-qualified assignment.
            LocationUtils.location = location;
            showLocation();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        // Enabling a provider triggers another delivery, or with no fix another counted
        // getLocation attempt.
        @Override
        public void onProviderEnabled(String provider) {
            LogUtil.writeDebug("-------onProviderEnabled" + provider);
            showLocation();

        }
    };

    /**
     * Fallback when the chosen provider had no cached fix: registers network updates, takes the
     * network's cached fix and checks again through showLocation after one second; if the fix is
     * still null, that check starts another counted getLocation.
     */
    private void getLngAndLatWithNetwork() {
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        List<String> list = locationManager.getProviders(true);

        if (list.contains(LocationManager.NETWORK_PROVIDER)) {
            if (null == locationManager) {
                locationManager = (LocationManager) mContext
                        .getSystemService(Context.LOCATION_SERVICE);
            }
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10,
                    locationListener);//时间、距离
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            HlsApp.instance.getMHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLocation();
                }
            }, 1000);
        } else {
            return;
        }
    }


}
