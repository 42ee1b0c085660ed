/*
 * Binds the Parse class "PayHistory" to an empty SyncedObject subclass.
 */
package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;

@ParseClassName("PayHistory")
public class PayHistory extends SyncedObject {
}
