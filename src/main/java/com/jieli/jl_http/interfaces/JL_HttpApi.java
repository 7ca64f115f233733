/*
 * Retrofit calls for the firmware query and for file downloads. requestOTAFile returns the raw
 * reply text for the caller to parse, so the Retrofit instance needs a converter for Call<String>.
 */
package com.jieli.jl_http.interfaces;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface JL_HttpApi {

    /**
     * 查询OTA固件: GET {BASE_URL_JL}ota/firmware?authKey=..&projectCode=..&platform=..
     * 应答 {"code":0,"msg":"OK","type":16,"data":{"version":..,"url":..,"size":..,"md5":..}}
     */
    @GET("ota/firmware")
    Call<String> requestOTAFile(@Query("authKey") String authKey, @Query("projectCode") String projectCode,
                                @Query("platform") String platform);

    @Streaming
    @GET
    Call<ResponseBody> downloadFileByUrl(@Url String url);
}
