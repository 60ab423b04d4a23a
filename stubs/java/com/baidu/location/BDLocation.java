/* Stand-in for the Baidu location SDK (not available here): one fix, with its address when asked for, or a failed one. */
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int locType;
    private String country;
    private String province;
    private String city;
    private String district;

    BDLocation(Location fix) {
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        radius = fix.getAccuracy();
        // 61: GPS 定位结果，161: 网络定位结果
        locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 61 : 161;
    }

    // a failed fix: an error locType, no address, and Double.MIN_VALUE for both coordinates
    BDLocation(int locType) {
        latitude = Double.MIN_VALUE;
        longitude = Double.MIN_VALUE;
        radius = 0;
        this.locType = locType;
    }

    void setAddress(Address address) {
        country = address.getCountryName();
        province = address.getAdminArea();
        city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
        district = address.getSubLocality();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    /** Android's providers give WGS84 coordinates. */
    public String getCoorType() {
        return "wgs84";
    }

    public int getLocType() {
        return locType;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
