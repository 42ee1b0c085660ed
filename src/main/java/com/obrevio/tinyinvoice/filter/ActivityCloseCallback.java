/*
 * Closes the filter preview screen once the user confirms the discard dialog; cancelling the
 * dialog does nothing, so the screen stays open.
 */
package com.obrevio.tinyinvoice.filter;

import app.util.DialogUtils;

class ActivityCloseCallback implements DialogUtils.DeleteCallback {
    final com.obrevio.tinyinvoice.filter.FilterPreviewActivity activity;

    ActivityCloseCallback(com.obrevio.tinyinvoice.filter.FilterPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDelete() {
        activity.finish();
    }

    @Override
    public void onCancel() {

    }
}
