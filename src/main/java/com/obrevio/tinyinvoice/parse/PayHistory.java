package com.obrevio.tinyinvoice.parse;

/**
 * Declares no members, so its behaviour is SyncedObject's.
 */
public class PayHistory extends SyncedObject {
}
