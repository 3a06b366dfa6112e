/*
 * Creates the generated tables on a new database. On any schema version change it drops every
 * table and creates them again, so all stored rows are lost on upgrade.
 */
package com.gartedor.free2017.data.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.data.model.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * 自定义更新助手
 */
public class DatabaseHelper extends DaoMaster.OpenHelper {


    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onCreate(Database db) {
        Log.i("greenDAO", "----------------onCreate  Database");
        // The true flag makes creation skip tables that already exist.
        DaoMaster.createAllTables(db, true);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        Logger.d("greenDAO", "数据库升级 " + oldVersion + " " + newVersion);
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
