/*
 * Generic outcome callback: a typed result on success, or a BaseError on failure.
 */
package com.jieli.bluetooth.interfaces;

import com.jieli.bluetooth.bean.base.BaseError;

public interface IActionCallback<T> {

    void onSuccess(T result);

    void onError(BaseError error);
}
