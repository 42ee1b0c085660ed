package com.obrevio.tinyinvoice.parse;

/**
 * Empty subclass that exists only as its own type over SyncedObject.
 */
public class CompanyDetail extends SyncedObject {
}
