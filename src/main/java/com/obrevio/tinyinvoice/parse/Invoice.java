package com.obrevio.tinyinvoice.parse;

/**
 * Adds nothing, so every field access is inherited from SyncedObject.
 */
public class Invoice extends SyncedObject {
}
