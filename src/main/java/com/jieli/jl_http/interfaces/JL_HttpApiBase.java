package com.jieli.jl_http.interfaces;

import com.jieli.jl_http.bean.OtaMessage;

/**
 * 定义一些功能，默认不做任何处理，由子类实现
 */
public abstract class JL_HttpApiBase {

    /**
     *  请求OTA文件
     * @param authKey 授权的key
     * @param projectCode 项目的ID
     * @param platform 平台
     * @param listener 回调
     */
    public void requestOTAFile(String authKey, String projectCode, String platform, final IActionListener<OtaMessage> listener) {

    }

    /**
     *  下载文件到指定路径
     * @param downloadUrl 网络文件的URl
     * @param outputPath  文件的输出路径
     * @param listener    回调
     */
    public void downloadFile(String downloadUrl, final String outputPath, final IDownloadListener listener) {

    }
}
