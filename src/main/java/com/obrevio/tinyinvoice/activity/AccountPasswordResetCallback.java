/*
 * Bridges Parse's password-reset request callback to the account screen: when the reset request
 * completes, done hands the stored activity and any ParseException to onResetPasswordComplete.
 */
package com.obrevio.tinyinvoice.activity;

import com.parse.ParseException;
import com.parse.RequestPasswordResetCallback;

public final class AccountPasswordResetCallback implements RequestPasswordResetCallback {

    public final AccountManageActivity accountActivity;

    public AccountPasswordResetCallback(AccountManageActivity accountActivity) {
        this.accountActivity = accountActivity;
    }

    @Override
    public final void done(ParseException e) {
        AccountManageActivity.onResetPasswordComplete(accountActivity, e);
    }
}
