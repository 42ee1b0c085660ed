package com.obrevio.tinyinvoice.parse;

/**
 * Declares nothing beyond extending SyncedObject, so it behaves exactly like it.
 */
public class ExpenseCategory extends SyncedObject {
}
