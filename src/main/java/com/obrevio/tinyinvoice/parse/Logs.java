package com.obrevio.tinyinvoice.parse;

/**
 * Adds nothing to SyncedObject, so this subclass is empty.
 */
public class Logs extends SyncedObject {
}
