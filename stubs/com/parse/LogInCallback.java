// Stand-in for com.parse.LogInCallback (Parse SDK).
package com.parse;

public interface LogInCallback {
    void done(ParseUser user, ParseException e);
}
