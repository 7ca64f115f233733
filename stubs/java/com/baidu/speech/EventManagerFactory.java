// Stand-in for the Baidu speech SDK's factory (the SDK is served by no registry): "asr" gives the stand-in recogniser.
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        return "asr".equals(name) ? new AsrEventManager() : null;
    }
}
