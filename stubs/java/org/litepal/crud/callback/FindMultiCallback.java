// Stands for LitePal's FindMultiCallback (org.litepal, 3.x API): receives the rows of an asynchronous find.
package org.litepal.crud.callback;

import java.util.List;

public interface FindMultiCallback<T> {
    void onFinish(List<T> list);
}
