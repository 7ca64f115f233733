// Stands for LitePal's LitePalSupport (org.litepal, 3.x API): the base of a model class whose simple fields are stored as a table row.
package org.litepal.crud;

public class LitePalSupport {
    /** Row id once saved or read; 0 for a new object. */
    transient long baseObjId;

    /** Inserts the object as a new row, or updates its row once saved; false when the database refused it. */
    public boolean save() {
        return DataHandler.save(this);
    }
}
