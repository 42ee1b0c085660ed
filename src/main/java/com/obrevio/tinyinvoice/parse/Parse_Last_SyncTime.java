package com.obrevio.tinyinvoice.parse;

/**
 * Empty subclass of SyncedObject with nothing declared here.
 */
public class Parse_Last_SyncTime extends SyncedObject {
}
