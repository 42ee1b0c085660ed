/*
 * Ties the Parse class "CompanyDetail" to an empty SyncedObject subclass.
 */
package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;

@ParseClassName("CompanyDetail")
public class CompanyDetail extends SyncedObject {
}
