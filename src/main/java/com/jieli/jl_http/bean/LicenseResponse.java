package com.jieli.jl_http.bean;

/**
 * 获取License的应答数据; ClientFunc.gainRealLicense没有实现, 还没有字段
 */
public class LicenseResponse {
}
