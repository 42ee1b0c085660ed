/*
 * Holds a single Main_ClientsFragment reference, fixed at construction, so it can be passed around
 * as an AccessCallback.
 */
package com.obrevio.tinyinvoice.fragment;

import app.util.AccessCallback;

public final class MainClientsFragmentHolder implements AccessCallback {

    public final Main_ClientsFragment clientsFragment;

    public MainClientsFragmentHolder(Main_ClientsFragment clientsFragment) {
        this.clientsFragment = clientsFragment;
    }
}
