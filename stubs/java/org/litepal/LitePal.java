// Stands for LitePal's LitePal entry point (org.litepal, 3.x API): configuration from assets/litepal.xml or a LitePalDB, and queries.
package org.litepal;

import android.content.Context;

import org.litepal.crud.DataHandler;

public class LitePal {

    public static void initialize(Context context) {
        DataHandler.init(context);
    }

    /** Makes db the database of all later operations. */
    public static void use(LitePalDB db) {
        DataHandler.use(db);
    }

    /** conditions[0] is a where-clause with ? placeholders, the rest are their values. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }
}
