/*
 * Links the Parse class "ExpenseCategory" to an empty SyncedObject subclass.
 */
package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;

@ParseClassName("ExpenseCategory")
public class ExpenseCategory extends SyncedObject {
}
