/*
 * Links the Parse class "Items" to an empty SyncedObject subclass.
 */
package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;

@ParseClassName("Items")
public class Items extends SyncedObject {
}
