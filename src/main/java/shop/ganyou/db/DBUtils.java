/*
 * Static helpers that keep the logged-in account and the last location in the app's SQLite
 * database. Each save deletes every row and inserts a fresh one with an id from
 * AppUtils.generalDbId, leaving one row per table. Reads take the first row a select returns. The
 * account is stored as serialized GYBean.SysAccount bytes read back with parseFrom, and the
 * password column sits in the same row, which saveLoginedUser, getSavePass and clearSavePass all
 * use. Every method catches and prints exceptions rather than throwing them.
 */
package shop.ganyou.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import shop.ganyou.bean.GYBean;
import shop.ganyou.member.App;
import shop.ganyou.utils.AppUtils;
import shop.ganyou.utils.StringUtils;

public class DBUtils {
    /**
     * pass is varargs so callers can leave it out; only pass[0] is used.
     */
    public static final void saveLoginedUser(byte[] data, String... pass) {
        SQLiteDatabase db = App.app.getDb().getWritableDatabase();
        try {
            // Keep the previously saved password when no new one is given
            Cursor cursor = db.rawQuery("select pass from " + DbHelper.LOGINED_USER_TABLE, null);
            String savedPass = null;
            // With several rows, the last one's password wins.
            while (cursor.moveToNext()) {
                savedPass = cursor.getString(0);
            }
            cursor.close();
            // Every row is deleted, so the insert below leaves exactly one account row.
            db.delete(DbHelper.LOGINED_USER_TABLE, null, null);
            ContentValues values = new ContentValues(3);
            values.put("id", AppUtils.generalDbId());
            values.put("data", data);
            // For example, with "abc" stored, saveLoginedUser(bytes) keeps "abc", while
            // saveLoginedUser(bytes, "xyz") stores "xyz".
            if (pass != null && pass.length > 0 && StringUtils.isNotNull(pass[0])) {
                values.put("pass", pass[0]);
            } else {
                values.put("pass", savedPass);
            }
            db.insert(DbHelper.LOGINED_USER_TABLE, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final GYBean.SysAccount getLoginedUser() {
        GYBean.SysAccount account = null;
        SQLiteDatabase writableDatabase = App.app.getDb().getWritableDatabase();
        try {
            Cursor cursor = writableDatabase.rawQuery("select data from " + DbHelper.LOGINED_USER_TABLE, null);
            byte[] data = null;
            // Only the first row is read; the break stops the loop.
            while (cursor.moveToNext()) {
                data = cursor.getBlob(0);
                break;
            }
            cursor.close();
            if (data != null) {
                // A parse failure is caught below, and null is returned just as when no row
                // exists.
                account = GYBean.SysAccount.parseFrom(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return account;
    }

    /**
     * Returns null when no row exists, and the empty string after clearSavePass.
     */
    public static final String getSavePass() {
        String pass = null;
        SQLiteDatabase writableDatabase = App.app.getDb().getWritableDatabase();
        try {
            Cursor cursor = writableDatabase.rawQuery("select pass from " + DbHelper.LOGINED_USER_TABLE, null);
            while (cursor.moveToNext()) {
                pass = cursor.getString(0);
                break;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pass;
    }

    public static final void clearSavePass() {
        SQLiteDatabase db = App.app.getDb().getWritableDatabase();
        try {
            ContentValues values = new ContentValues(1);
            // Only the password is blanked; the account bytes stay, so getLoginedUser still
            // returns the user.
            values.put("pass", "");
            db.update(DbHelper.LOGINED_USER_TABLE, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final GYBean.LocationConfig getLocationConfig() {
        SQLiteDatabase db = App.app.getDb().getWritableDatabase();
        GYBean.LocationConfig.Builder locationConfig = GYBean.LocationConfig.newBuilder();
        try {
            // Columns are read by index, so the order id, latitude, longitude, province, city,
            // area, address, code must match DbHelper's create statement.
            Cursor cursor = db.rawQuery("select * from " + DbHelper.LOCATION_CONFIG_TABLE, null);
            while (cursor.moveToNext()) {
                locationConfig.setId(cursor.getString(0));
                locationConfig.setLatitude(cursor.getDouble(1));
                locationConfig.setLongitude(cursor.getDouble(2));
                locationConfig.setProvince(cursor.getString(3));
                locationConfig.setCity(cursor.getString(4));
                locationConfig.setArea(cursor.getString(5));
                locationConfig.setAddress(cursor.getString(6));
                locationConfig.setCode(cursor.getString(7));
                break;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no row, build() still returns a config holding default values rather than null.
        return locationConfig.build();
    }

    public static final void updateLocationConfig(GYBean.LocationConfig locationConfig) {
        // A null config is ignored and leaves the stored row as it was.
        if (locationConfig != null) {
            SQLiteDatabase db = App.app.getDb().getWritableDatabase();
            try {
                // Deleting first keeps the table to the single row inserted below.
                db.delete(DbHelper.LOCATION_CONFIG_TABLE, null, null);
                ContentValues values = new ContentValues(7);
                values.put("id", AppUtils.generalDbId());
                values.put("latitude", locationConfig.getLatitude());
                values.put("longitude", locationConfig.getLongitude());
                values.put("province", locationConfig.getProvince());
                values.put("city", locationConfig.getCity());
                values.put("area", locationConfig.getArea());
                values.put("address", locationConfig.getAddress());
                values.put("code", locationConfig.getCode());
                db.insert(DbHelper.LOCATION_CONFIG_TABLE, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
