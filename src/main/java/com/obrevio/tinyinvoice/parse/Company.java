package com.obrevio.tinyinvoice.parse;

/**
 * A bare SyncedObject subclass whose behaviour is entirely the base class's.
 */
public class Company extends SyncedObject {
}
