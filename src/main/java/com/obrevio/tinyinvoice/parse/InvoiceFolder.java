/*
 * Binds the Parse class "InvoiceFolder" to an empty SyncedObject subclass.
 */
package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;

@ParseClassName("InvoiceFolder")
public class InvoiceFolder extends SyncedObject {
}
