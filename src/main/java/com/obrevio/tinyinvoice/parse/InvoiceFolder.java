package com.obrevio.tinyinvoice.parse;

/**
 * An empty type over SyncedObject with no members of its own.
 */
public class InvoiceFolder extends SyncedObject {
}
