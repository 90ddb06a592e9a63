/*
 * Server reply envelope; data stays an untyped Object, so callers must convert it themselves.
 */
package com.ixravan.yundlan.bean;

/**
 * 服务器返回的通用结构：code 200 成功，201 设备未授权
 */
public class JsonResult {
    public int code;
    public String msg;
    public Object data;
}
