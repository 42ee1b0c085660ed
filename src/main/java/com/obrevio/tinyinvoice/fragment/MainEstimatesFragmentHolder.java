/*
 * Wraps one Main_EstimatesFragment in a final field, set once by the constructor, so it travels as
 * an AccessCallback.
 */
package com.obrevio.tinyinvoice.fragment;

import app.util.AccessCallback;

public final class MainEstimatesFragmentHolder implements AccessCallback {

    public final Main_EstimatesFragment estimatesFragment;

    public MainEstimatesFragmentHolder(Main_EstimatesFragment estimatesFragment) {
        this.estimatesFragment = estimatesFragment;
    }
}
