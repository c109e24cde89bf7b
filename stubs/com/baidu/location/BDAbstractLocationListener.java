// Stand-in for Baidu location's com.baidu.location.BDAbstractLocationListener (the Baidu SDK is
// not served by any registry): receives the location a LocationClient found, on the main thread.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
