/*
 * Binds the Parse class "Expense" to an empty SyncedObject subclass.
 */
package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;

@ParseClassName("Expense")
public class Expense extends SyncedObject {
}
