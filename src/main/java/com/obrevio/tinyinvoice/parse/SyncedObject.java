package com.obrevio.tinyinvoice.parse;

import com.parse.ParseObject;

import java.util.Date;

/** A synced row as kept on the server: the time it was last changed on a device is its accessDate. */
public class SyncedObject extends ParseObject {
    /**
     * Null when the row has no accessDate, or its value is not a date.
     */
    public Date getAccessDate() {
        return getDate("accessDate");
    }
}
