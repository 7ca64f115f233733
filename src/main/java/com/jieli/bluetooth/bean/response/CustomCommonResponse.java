/*
 * Adds no fields to CommonResponse. DevicePrivateDataResponse builds on it.
 */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.CommonResponse;

public class CustomCommonResponse extends CommonResponse {
}
