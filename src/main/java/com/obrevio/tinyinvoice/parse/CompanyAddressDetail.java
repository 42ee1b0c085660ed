/*
 * Links the Parse class "CompanyAddressDetail" to a SyncedObject subclass that adds nothing.
 */
package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;

@ParseClassName("CompanyAddressDetail")
public class CompanyAddressDetail extends SyncedObject {
}
