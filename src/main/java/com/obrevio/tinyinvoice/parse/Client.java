/*
 * Binds the Parse class "Client" to a SyncedObject subclass with no members of its own.
 */
package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;

@ParseClassName("Client")
public class Client extends SyncedObject {
}
