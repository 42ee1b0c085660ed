package com.obrevio.tinyinvoice.activity;

/**
 * Creates the cloud account with email and password: LogIn_Activity's form in its sign-up mode,
 * opened with the same "accountActivity_Or_loginAndSignUpMainActivity" source.
 */
public class SignUp_Activity extends LogIn_Activity {

    /**
     * Only this flag differs from LogIn_Activity; the form switches to sign-up from it.
     */
    @Override
    protected boolean isSignUp() {
        return true;
    }
}
