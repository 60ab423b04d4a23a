/*
 * Passes location fixes from the Baidu location SDK on to one callback set through
 * setLocationCallBack, and drops any fix whose latitude or longitude is exactly zero; with no
 * callback set, every fix is dropped.
 */
package com.melsania.kuaishipin.listener;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

/**
 * 定位监听回调
 */

public class MyLocationListener extends BDAbstractLocationListener {

    private LocationCallBack callBack;

    @Override
    public void onReceiveLocation (BDLocation bdLocation) {
        double latitude = bdLocation.getLatitude();    //获取纬度信息
        double longitude = bdLocation.getLongitude();    //获取经度信息
        bdLocation.getRadius();    //获取定位精度
        bdLocation.getCoorType();
        //获取经纬度坐标类型，以LocationClientOption中设置过的坐标类型为准
        bdLocation.getLocType();
        // Exactly 0 in either coordinate counts as no fix, so both must be non-zero.
        if (callBack != null && latitude != 0 && longitude != 0) {
            callBack.getLocation(bdLocation);
        }

    }

    /**
     * 设置定位回调及实现方法
     *
     * @param locationCallBack
     */
    public void setLocationCallBack (LocationCallBack locationCallBack) {
        this.callBack = locationCallBack;
    }

    public interface LocationCallBack {
        void getLocation (BDLocation bdLocation);
    }

}
