/*
 * Opens the greenDAO database once and keeps one static session, which every repository gets
 * through getDaoSession.
 */
package com.gartedor.free2017.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gartedor.free2017.data.database.dao.DatabaseHelper;
import com.gartedor.free2017.data.model.DaoMaster;
import com.gartedor.free2017.data.model.DaoSession;

public class DatabaseManager {

    private static DaoSession daoSession;

    /**
     * Returns null until init has run, and repository constructors call it, so init must come
     * before any repository is created.
     */
    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static void init(Context context) {
        String dbname = "bestnews";
        // Packages starting with com.gartedor.qiqu keep their data in "qiqubaike". Every other
        // package uses "bestnews".
        if (context.getPackageName().startsWith("com.gartedor.qiqu")) {
            dbname = "qiqubaike";
        }
        DatabaseHelper helper = new DatabaseHelper(context, dbname, null);
        // Opening for writing runs DatabaseHelper.onCreate for a new file or onUpgrade when the
        // schema version changed.
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }
}
