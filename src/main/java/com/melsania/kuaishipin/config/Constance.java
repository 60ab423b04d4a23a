/*
 * Runtime permission names grouped into arrays, one for location and one for what startup needs,
 * so each set can be checked or requested together.
 */
package com.melsania.kuaishipin.config;

import android.Manifest;

public class Constance {

    /**
     * 定位权限
     */
    public static final String[] REQUEST_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * 启动必需的权限：设备信息与存储
     */
    public static final String[] REQUEST_BASE_PERMISSION = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
