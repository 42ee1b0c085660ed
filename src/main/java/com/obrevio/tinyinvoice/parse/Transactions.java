/*
 * Binds this synced row type to the Parse server class "Transactions".
 */
package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;

@ParseClassName("Transactions")
public class Transactions extends SyncedObject {
}
