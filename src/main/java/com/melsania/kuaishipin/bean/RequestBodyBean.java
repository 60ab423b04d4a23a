/*
 * Body sent by every request: token, device id and version name, the per-call param map, and
 * paging with defaults of page 1 and size 10.
 */
package com.melsania.kuaishipin.bean;

import java.util.Map;

/**
 * 所有请求共用的请求体
 */
public class RequestBodyBean {
    public String token;
    public String deviceId;
    public String versionName;
    public Map<String, Object> param;
    public int page = 1;
    public int size = 10;
}
