package com.obrevio.tinyinvoice.parse;

import com.parse.ParseObject;

public class Invoice extends ParseObject {
}
