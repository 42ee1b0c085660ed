package com.obrevio.tinyinvoice.parse;

/**
 * Adds nothing to SyncedObject; its rows are read through getAccessDate and ParseObject.
 */
public class Transactions extends SyncedObject {
}
