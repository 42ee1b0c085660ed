package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("TransactionHistoryAndroid")
public class TransactionsHistoryAndroid extends ParseObject {
}
