package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("TimeMoney")
public class MyTime extends ParseObject {
}
