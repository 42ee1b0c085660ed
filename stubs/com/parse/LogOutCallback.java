// Stand-in for com.parse.LogOutCallback (Parse SDK).
package com.parse;

public interface LogOutCallback {
    void done(ParseException e);
}
