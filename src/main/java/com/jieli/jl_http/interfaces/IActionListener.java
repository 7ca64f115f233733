/*
 * Callback for a request that ends either with a typed reply or with an error code and message.
 */
package com.jieli.jl_http.interfaces;

public interface IActionListener<T> {
    void onSuccess(T response);

    void onError(int code, String message);
}
