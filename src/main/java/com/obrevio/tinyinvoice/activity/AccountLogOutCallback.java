/*
 * Adapts the Parse log-out callback: when sign-out finishes, done passes the stored account screen
 * and any ParseException to that screen's static completion handler.
 */
package com.obrevio.tinyinvoice.activity;

import com.parse.LogOutCallback;
import com.parse.ParseException;

public final class AccountLogOutCallback implements LogOutCallback {

    public final AccountManageActivity accountActivity;

    public AccountLogOutCallback(AccountManageActivity accountActivity) {

        this.accountActivity = accountActivity;
    }

    @Override
    public final void done(ParseException e) {
        AccountManageActivity.onSignOutComplete(accountActivity, e);
    }
}
