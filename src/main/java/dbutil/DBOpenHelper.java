/*
 * Defines the app's local SQLite schema: a format table (name, id, price, count), notices,
 * printlog (order numbers) and device_token. Each table is created on first open, and device_token
 * gets a row with id 1 holding empty token and device, which DBUtil later updates and reads by
 * that id. Any version change drops all four tables and recreates them, so stored data is lost.
 * The table names are public static fields read by DBUtil.
 */
package dbutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper
{
    //数据库名
    public static String DATABASE_NAME = "format.db";
    //数据库表名
    public static String TABLE_NAME = "format";
    public static String TABLE_NAME_NOTICE = "notices";
    public static String TABLE_NAME_PRINTLOG = "printlog";
    public static String TABLE_NAME_TOKEN = "device_token";


    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String sql_table = "create table "+TABLE_NAME
                +"(id integer primary key autoincrement,format_name text,format_id text,format_price double,format_count int)";
        // 创建表的时候，设置自增长，autoincrement
        String sql_table_notice = "create table "+TABLE_NAME_NOTICE
                +"(id integer primary key autoincrement, notice text)";

        String sql_table_print = "create table "+TABLE_NAME_PRINTLOG
                +"(id integer primary key autoincrement, dno text)";

        String sql_table_token = "create table "+TABLE_NAME_TOKEN
                +"(id integer primary key autoincrement, token text,device text)";
        //创建表
        db.execSQL(sql_table);
        db.execSQL(sql_table_notice);
        db.execSQL(sql_table_print);
        db.execSQL(sql_table_token);
        // Seeds the single token row so that an update by id=1 always has a row to change.
        db.execSQL("insert into "+TABLE_NAME_TOKEN+"(id,token,device)values('1','','')");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Every upgrade discards all rows; nothing is migrated between versions.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME); //表存在，就删除表
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_NOTICE);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_PRINTLOG);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_TOKEN);
        onCreate(db);

    }
}
