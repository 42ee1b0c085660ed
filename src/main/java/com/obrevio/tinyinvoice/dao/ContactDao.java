package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * A contact offered when a client is picked from the phone's contacts.
 */
public class ContactDao implements Serializable {
}
