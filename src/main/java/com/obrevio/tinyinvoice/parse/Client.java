package com.obrevio.tinyinvoice.parse;

/**
 * Adds no fields or methods; everything comes from SyncedObject.
 */
public class Client extends SyncedObject {
}
