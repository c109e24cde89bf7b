// Stand-in for Baidu location's com.baidu.location.LocationClientOption (the Baidu SDK is not
// served by any registry): options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;

    public LocationClientOption() {
    }

    /** true: the reported location also carries its address (reverse geocoded). */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
