// Stands for LitePal's FindMultiExecutor (org.litepal, 3.x API): runs a find on a worker thread and hands the rows to the main thread.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.litepal.crud.callback.FindMultiCallback;

import java.util.List;
import java.util.concurrent.Callable;

public class FindMultiExecutor<T> {
    private final Callable<List<T>> query;

    public FindMultiExecutor(Callable<List<T>> query) {
        this.query = query;
    }

    public void listen(final FindMultiCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<T> result;
                try {
                    result = query.call();
                } catch (Exception e) {
                    Log.e("LitePal", "async find failed", e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinish(result);
                        }
                    }
                });
            }
        }, "litepal-find").start();
    }
}
