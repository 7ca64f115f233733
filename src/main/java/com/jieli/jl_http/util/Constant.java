/*
 * Shared constants for the HTTP layer: platform names, the integer codes that
 * HttpUtil.parseJsonData reads from a response's "type" field to pick a payload type, custom
 * header names, and two server base URLs that stay replaceable at run time.
 */
package com.jieli.jl_http.util;

public class Constant {

    //app平台
    public final static String PLATFORM_ANDROID = "Android";
    public final static String PLATFORM_ANDROID_L = "android";
    public final static String PLATFORM_IOS = "iOS";
    public final static String PLATFORM_IOS_L = "ios";

    public final static String PLATFORM_FIRMWARE = "firmware";

    /**
     * Of these codes, HttpUtil gives only 0, 1, 2, 3, 4, 16 and 64 their own payload type; 8, 32,
     * 33 and 34 fall back to a generic Object payload.
     */
    public final static int DATA_TYPE_NULL =  0; //空数据
    public final static int DATA_TYPE_INT = 1; //int数据
    public final static int DATA_TYPE_DOUBLE = 2; //Double数据
    public final static int DATA_TYPE_BOOL = 3; //bool数据
    public final static int DATA_TYPE_STRING = 4; //String数据
    public final static int DATA_TYPE_PAGE = 8; //分页数据
    public final static int DATA_TYPE_DATA_MODE = 16; //DataMode数据
    public final static int DATA_TYPE_LIST = 32; //List数据
    public final static int DATA_TYPE_SET = 33; //Set数据
    public final static int DATA_TYPE_MAP = 34; //Map数据
    public final static int DATA_TYPE_EXCEPTION = 64; //Exception数据

    public final static String JL_HEADER_APPKEY = "X-JL-APIKEY";
    public final static String JL_HEADER_NONCE = "X-JL-NONCE";
    public final static String JL_HEADER_TOKEN = "X-JL-TOKEN";

    public final static String JL_HEADER_TIMESTAMP = "X-JL-TIMESTAMP";
    //server api 地址
    public static String BASE_URL = "https://iot.vendor.example/";
    /**
     * Not final, so setBaseUrl can swap it; any reference copied earlier keeps the old string.
     */
    public static String BASE_URL_JL = "https://profile.vendor.example/";

    /**
     * Replaces BASE_URL_JL, the server JL_HttpClient reads; call it before the first getInstance().
     */
    public static void setBaseUrl(String base_url){
        BASE_URL_JL = base_url;
    }

}
