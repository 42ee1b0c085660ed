/*
 * Ties the Parse class "Parse_Last_SyncTime" to an empty SyncedObject subclass.
 */
package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;

@ParseClassName("Parse_Last_SyncTime")
public class Parse_Last_SyncTime extends SyncedObject {
}
