/*
 * Ties the Parse class "Invoice" to a SyncedObject subclass that adds nothing.
 */
package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;

@ParseClassName("Invoice")
public class Invoice extends SyncedObject {
}
