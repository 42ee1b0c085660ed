/*
 * Binds the Parse class "Logs" to a SyncedObject subclass with no members.
 */
package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;

@ParseClassName("Logs")
public class Logs extends SyncedObject {
}
