package com.obrevio.tinyinvoice.activity;

import android.app.Application;

import app.db.DatabaseAccess;

public class MyApplication extends Application {

    public DatabaseAccess getDatabaseAccess() {
        return DatabaseAccess.getInstance(this);
    }
}
