// Stand-in for com.parse.ParseClassName (Parse SDK): the server class name of a ParseObject subclass.
package com.parse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ParseClassName {
    String value();
}
