// Stand-in for com.parse.RequestPasswordResetCallback (Parse SDK).
package com.parse;

public interface RequestPasswordResetCallback {
    void done(ParseException e);
}
