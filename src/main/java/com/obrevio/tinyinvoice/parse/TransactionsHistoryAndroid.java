/*
 * Binds this synced row type to the Parse server class "TransactionHistoryAndroid".
 */
package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;

@ParseClassName("TransactionHistoryAndroid")
public class TransactionsHistoryAndroid extends SyncedObject {
}
