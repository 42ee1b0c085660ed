/*
 * Binds this synced row type to the Parse server class "TimeMoney".
 */
package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;

@ParseClassName("TimeMoney")
public class MyTime extends SyncedObject {
}
