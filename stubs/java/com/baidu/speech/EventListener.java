// Stand-in for the Baidu speech SDK's event listener (the SDK is served by no registry).
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
