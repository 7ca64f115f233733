package com.jieli.jl_http.bean;

/**
 * 可升级固件查询的应答数据; ClientFunc.queryUpgradeFile没有实现, 还没有字段
 */
public class UpgradeResponse {
}
