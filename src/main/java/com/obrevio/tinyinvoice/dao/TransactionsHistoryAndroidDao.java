package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

public class TransactionsHistoryAndroidDao implements Serializable {
}
