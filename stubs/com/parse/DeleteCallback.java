// Stand-in for com.parse.DeleteCallback (Parse SDK).
package com.parse;

public interface DeleteCallback {
    void done(ParseException e);
}
