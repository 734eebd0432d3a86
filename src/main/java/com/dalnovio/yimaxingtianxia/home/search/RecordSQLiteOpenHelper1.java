/*
 * Creates the records1.db database at version 1 with a single table of auto-numbered names, built
 * on first open.
 */
package com.dalnovio.yimaxingtianxia.home.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索历史数据库：表 records(id, name)
 */
public class RecordSQLiteOpenHelper1 extends SQLiteOpenHelper {

    public RecordSQLiteOpenHelper1(Context context) {
        super(context, "records1.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table records(id integer primary key autoincrement, name varchar(200))");
    }

    /**
     * Empty, so a version change leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
