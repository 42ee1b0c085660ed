package com.obrevio.tinyinvoice.parse;

/**
 * No fields or methods here; all of them come from SyncedObject.
 */
public class Items extends SyncedObject {
}
