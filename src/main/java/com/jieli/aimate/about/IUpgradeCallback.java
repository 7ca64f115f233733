/*
 * Callbacks for one firmware upgrade run: start, progress percentage, successful stop, cancel and
 * error.
 */
package com.jieli.aimate.about;

import com.jieli.bluetooth.bean.base.BaseError;

public interface IUpgradeCallback {
    void onStartOTA();

    void onProgress(float progress);

    void onStopOTA();

    void onCancelOTA();

    void onError(BaseError error);
}
