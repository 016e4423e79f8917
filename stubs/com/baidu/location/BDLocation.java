// Stand-in for Baidu's BDLocation (the Baidu location SDK is served by no registry): one location
// fix, fed by the host's own location (android.location.Location) and, where the host's Geocoder
// knows it, the city; nothing is asked of Baidu.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private String city;

    public BDLocation() {
    }

    /**
     * A fix copied from the host's location (stand-in only; the SDK makes its own).
     */
    public BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The city of the fix, or null when it is unknown.
     */
    public String getCity() {
        return city;
    }

    /**
     * Stand-in only: the SDK fills the address itself.
     */
    public void setCity(String city) {
        this.city = city;
    }
}
