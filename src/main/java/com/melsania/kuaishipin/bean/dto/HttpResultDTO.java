/*
 * Generic response envelope whose data field holds the typed payload of one call.
 */
package com.melsania.kuaishipin.bean.dto;

/**
 * 接口返回的统一外层：code 为 "0" 表示成功
 */
public class HttpResultDTO<T> {
    public String code;
    public String msg;
    public T data;
}
