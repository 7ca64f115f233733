package com.jieli.jl_http.interfaces;

import com.jieli.jl_http.bean.LicenseResponse;
import com.jieli.jl_http.bean.UpgradeResponse;

/**
 * 定义一些功能，默认不做任何处理，由子类实现
 */
public abstract class ClientFunc {

    /**
     * 查询设备可以升级的固件
     * @param platform 平台
     * @param version 版本
     * @param listener 应答回调
     */
    public void queryUpgradeFile(String platform, String version, IActionListener<UpgradeResponse[]> listener) {

    }

    /**
     * 校验设备License
     * @param license License
     * @param listener 应答回调
     */
    public void checkDeviceLicense(String license, IActionListener<String> listener) {

    }

    /**
     * 获取真正的License
     * @param license License
     * @param licenseToken License的token
     * @param listener 应答回调
     */
    public void gainRealLicense(String license, String licenseToken, final IActionListener<LicenseResponse> listener) {

    }

    /**
     * 通知服务器两个License不一致
     * @param jlLicense 官网获取的License
     * @param token token
     * @param devSaveLicense 设备保存的License
     * @param serverResponseLicense 服务器返回的License
     * @param listener 回调
     */
    public void notifyServerLicenseNotMatch(String jlLicense, String token, String devSaveLicense, String serverResponseLicense, IActionListener<String> listener) {

    }

}
