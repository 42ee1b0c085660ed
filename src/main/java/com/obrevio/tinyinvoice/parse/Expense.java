package com.obrevio.tinyinvoice.parse;

/**
 * No members of its own; SyncedObject supplies all behaviour.
 */
public class Expense extends SyncedObject {
}
