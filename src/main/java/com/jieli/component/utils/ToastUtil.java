/*
 * Shows toasts from any thread. init stores the application context and a handler on the main
 * looper, and each show call builds the toast on the main thread, optionally placed at the top
 * center. Calls made before init are ignored without notice.
 */
package com.jieli.component.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示框, 在任何线程调用都在主线程显示; 需要先init
 */
public class ToastUtil {
    private static Context context;
    private static Handler handler;

    public static void init(Context ctx) {
        // The application context is kept rather than the given one, so this static field does not
        // hold on to an Activity.
        context = ctx.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
    }

    public static void showToastShort(int resId) {
        // The resource lookup needs the context, so this check has to come before getString and
        // not only inside show.
        if (context != null) {
            show(context.getString(resId), Toast.LENGTH_SHORT, false);
        }
    }

    public static void showToastShort(String msg) {
        show(msg, Toast.LENGTH_SHORT, false);
    }

    public static void showToastLong(String msg) {
        show(msg, Toast.LENGTH_LONG, false);
    }

    public static void showToastTop(String msg, int duration) {
        show(msg, duration, true);
    }

    private static void show(final String msg, final int duration, final boolean top) {
        // context and handler are set together in init, so this one check also covers the handler
        // used below.
        if (context == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg, duration);
                if (top) {
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                toast.show();
            }
        };
        // On the main thread the toast is shown at once; on any other thread it is posted to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
