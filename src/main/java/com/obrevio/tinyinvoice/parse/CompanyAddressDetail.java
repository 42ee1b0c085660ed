package com.obrevio.tinyinvoice.parse;

/**
 * Declares nothing itself, so any field access goes through SyncedObject.
 */
public class CompanyAddressDetail extends SyncedObject {
}
