// Stands for LitePal's FluentQuery (org.litepal, 3.x API): a query built by where/order/limit, run by find or findAsync.
package org.litepal;

import org.litepal.crud.DataHandler;
import org.litepal.crud.async.FindMultiExecutor;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class FluentQuery {
    private String whereClause;
    private String[] whereArgs;
    private String orderBy;
    private String limit;

    FluentQuery where(String... conditions) {
        if (conditions != null && conditions.length > 0) {
            whereClause = conditions[0];
            whereArgs = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return this;
    }

    /** The last order given applies, e.g. "id desc". */
    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataHandler.find(modelClass, whereClause, whereArgs, orderBy, limit);
    }

    /** Runs find off the caller's thread; the result reaches the listener on the main thread. */
    public <T> FindMultiExecutor<T> findAsync(final Class<T> modelClass) {
        return new FindMultiExecutor<>(new Callable<List<T>>() {
            @Override
            public List<T> call() {
                return find(modelClass);
            }
        });
    }
}
