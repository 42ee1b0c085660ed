package com.obrevio.tinyinvoice.parse;

import com.parse.ParseObject;

public class Parse_Last_SyncTime extends ParseObject {
}
