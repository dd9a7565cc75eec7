/*
 * Opens the app database and creates two tables: one for the logged-in user (id, data blob, pass)
 * and one for the saved location (id, latitude, longitude and text address fields). onCreate runs
 * both create statements in one transaction, logging each through execLog. onUpgrade only logs and
 * commits an empty transaction. DBUtils reads location columns by position, so it relies on the
 * column order declared here.
 */
package shop.ganyou.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import shop.ganyou.http.Logger;

public class DbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "ganyou.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which as written changes no
     * table.
     */
    public static final int DB_VERSION = 1;

    public static final String LOGINED_USER_TABLE = "LOGINED_USER_TABLE";
    public static final String LOCATION_CONFIG_TABLE = "LOCATION_CONFIG_TABLE";

    public DbHelper(Context context) {
        super(context, DB_NAME , null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            StringBuilder sb = new StringBuilder();
            // "if not exists" lets the statement run again without error when the table already
            // exists.
            sb.append("create table if not exists ").append(LOGINED_USER_TABLE).append(" (id text primary key,data blob,pass text)");
            execLog(db, sb);
            sb.setLength(0);

            //定位配置文件
            sb.append("create table if not exists ").append(LOCATION_CONFIG_TABLE).append(" (id text primary key,latitude integer,longitude integer," +
                "province text,city text,area text,address text,code text)");
            // Latitude and longitude have INTEGER affinity, but SQLite keeps non-whole doubles as
            // REAL, so DBUtils' getDouble reads them back unchanged.
            execLog(db , sb);


            // If either statement throws, this is skipped and endTransaction rolls both back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.endTransaction();
    }

    /**
     * Logs exactly the SQL text that was just executed.
     */
    private static final void execLog(SQLiteDatabase db , StringBuilder sb) {
        db.execSQL(sb.toString());
        Logger.log(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log("数据库升级");
        Logger.log("-----------------------------------data update start-----------------------------------------");
        Logger.log("当前数据库版本号" + oldVersion);
        db.beginTransaction();
        try {
            // Nothing runs between begin and commit, so an upgrade leaves the schema untouched
            // apart from the version number SQLiteOpenHelper records.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.endTransaction();
        Logger.log("-----------------------------------data update end-----------------------------------------");
    }
}
