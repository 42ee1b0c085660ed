/*
 * Binds the Parse class "Company" to an empty SyncedObject subclass.
 */
package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;

@ParseClassName("Company")
public class Company extends SyncedObject {
}
