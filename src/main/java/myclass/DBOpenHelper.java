package myclass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// m6shop.db: checkstart (consent given, row id 1) and cart (procurement cart).
public class DBOpenHelper extends SQLiteOpenHelper {
    public DBOpenHelper(Context context) {
        super(context, "m6shop.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists checkstart (id varchar(20), name varchar(100), img varchar(200), type varchar(20))");
        // Plain rows carry goodsid/goodscount; option rows carry pid/pnum and leave goodsid null.
        db.execSQL("create table if not exists cart (id integer primary key autoincrement, shopid varchar(20), goodsid varchar(20),"
                + " goodsname varchar(200), goodscount varchar(20), goodscost varchar(20), pid varchar(20), pnum varchar(20))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
