// Stand-in for com.parse.ParseACL (Parse SDK): read and write access of one user, kept as _rperm/_wperm.
package com.parse;

public class ParseACL {
    final String userId;

    public ParseACL(ParseUser user) {
        this(user.getObjectId());
    }

    ParseACL(String userId) {
        this.userId = userId;
    }

    public boolean getReadAccess(ParseUser user) {
        return user != null && userId.equals(user.getObjectId());
    }
}
