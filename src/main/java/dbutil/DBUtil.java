/*
 * Static helpers over the DBOpenHelper database. Each call builds a new helper, opens the
 * database, runs one insert, delete, update or query, and closes it, so no connection or state is
 * kept between calls. Format rows hold a dish spec's name, id, price and count; printlog records
 * order numbers already printed; device_token keeps one row with id 1 for the token and device.
 * DATABASEVERSION is passed on every open, so raising it runs onUpgrade and empties all tables.
 */
package dbutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bean.DishesAddBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库的工具类
 *
 */
public class DBUtil
{
    //数据库的版本
    private static int DATABASEVERSION = 3;

    //获取可写的数据库
    private static SQLiteDatabase getWriteDataBase(Context context)
    {
        // A new helper on every call; onCreate or onUpgrade runs on the first open when the file
        // is missing or the version differs.
        DBOpenHelper helper = new DBOpenHelper(context,DBOpenHelper.DATABASE_NAME,
                null,DATABASEVERSION);
        return helper.getWritableDatabase();//返回对象
    }
    private static SQLiteDatabase getReadDataBase(Context context)
    {
        DBOpenHelper helper = new DBOpenHelper(context,DBOpenHelper.DATABASE_NAME,
                null,DATABASEVERSION);

        return helper.getReadableDatabase();
    }

    /**
     * 往数据库中添加数据
     * @param context 全局的上下文
     * @param bean 添加的菜品对象
     */
    public static void insertData(Context context,DishesAddBean bean)
    {
        SQLiteDatabase db = getWriteDataBase(context);
        ContentValues values = new ContentValues();
        values.put("format_name", bean.getStandard());
        values.put("format_price", bean.getPrice());
        values.put("format_count",bean.getNum());
        values.put("format_id", bean.getId());
        // The new row id returned by insert is ignored, as is a -1 on failure.
        db.insert(DBOpenHelper.TABLE_NAME,null,values);
        //必须关闭
        db.close();
    }

    /**
     * 往数据库中添加数据,从规格添加
     * @param context 全局的上下文
     * @param standard 规格名称
     * @param id 规格id
     */
    public static void insertDataFormFormat(Context context,String standard,String id)
    {
        // Only name and id are written, so price and count stay NULL for these rows.
        SQLiteDatabase db = getWriteDataBase(context);
        ContentValues values = new ContentValues();
        values.put("format_name", standard);
        values.put("format_id", id);
        db.insert(DBOpenHelper.TABLE_NAME,null,values);
        //必须关闭
        db.close();
    }

    /**
     * 删除表格全部数据
     * @param context
     */
    public static void deleteData(Context context)
    {
        SQLiteDatabase db = getWriteDataBase(context);
        // An empty where clause adds no WHERE, so every row in the format table is deleted.
        db.delete(DBOpenHelper.TABLE_NAME,"",null);
        db.close();
    }

    /**
     * 根据format_id删除表格数据
     * @param context
     */
    public static void deleteDataFormFormat(Context context,String id)
    {
        SQLiteDatabase db = getWriteDataBase(context);
        // Deletes every row with this format_id, duplicates included.
        db.delete(DBOpenHelper.TABLE_NAME," format_id=?",new String[]{id});
        db.close();
    }

    /**
     * 根据颜色，更改对应品牌
     * @param context
     * @param brand
     * @param color
     */
    public static void updateData(Context context,String brand,String color)
    {
        SQLiteDatabase db = getWriteDataBase(context);
        ContentValues values = new ContentValues();
        values.put("brand", brand);
        db.update(DBOpenHelper.TABLE_NAME, values, " color=?",new String[]{color});
        db.close();
    }

    /**
     * 查询数据
     * @param context
     */
    public static List<DishesAddBean> queryData(Context context)
    {
        List<DishesAddBean> datalist = new ArrayList<>();
        // No ORDER BY is given, so the row order is whatever SQLite returns.
        SQLiteDatabase db = getWriteDataBase(context);
        Cursor cursor = db.query(DBOpenHelper.TABLE_NAME,
                new String[]{"format_name","format_price","format_count","format_id"},
                null, null, null, null, null);
        while(cursor.moveToNext()){
            //cursor.getColumnIndex 跟select后面的字段是一致的
            DishesAddBean bean = new DishesAddBean();
            bean.setStandard(cursor.getString(cursor.getColumnIndex("format_name")));
            // Price and count are read back as strings; a NULL column, as left by
            // insertDataFormFormat, gives null.
            bean.setPrice(cursor.getString(cursor.getColumnIndex("format_price")));
            bean.setNum(cursor.getString(cursor.getColumnIndex("format_count")));
            bean.setId(cursor.getString(cursor.getColumnIndex("format_id")));
            datalist.add(bean);
        }
        //必须先关闭cursor,再关闭db
        cursor.close();
        db.close();
        return datalist;
    }

    /**
     * 打印成功记录
     * @param dno
     */
    public static void insertPrintdata(Context context,String dno) {
        SQLiteDatabase db = getWriteDataBase(context);
        ContentValues values = new ContentValues();
        values.put("dno", dno);
        db.insert(DBOpenHelper.TABLE_NAME_PRINTLOG,null,values);
        //必须关闭
        db.close();
    }

    /**
     * 判断是否已打印
     * @param dno
     * @return
     */
    public static Boolean isPrint(Context context,String dno){
        SQLiteDatabase db = getReadDataBase(context);
        // Counts rows whose dno matches; for example, a dno inserted twice gives num 2 and still
        // returns true.
        Cursor cursor=db.query(DBOpenHelper.TABLE_NAME_PRINTLOG, new String[]{"dno"}, " dno=?", new String[]{dno},
                null, null, null);
        int num = 0;
        while (cursor.moveToNext()) {
            num++;
        }

        cursor.close();
        db.close();
        if (num==0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 清除打印成功记录
     */
    public static void clearPrintLog(Context context)
    {
        SQLiteDatabase db = getWriteDataBase(context);

        ContentValues values = new ContentValues();
        String sql = "delete from "+DBOpenHelper.TABLE_NAME_PRINTLOG;
        // Removes all printlog rows, so isPrint returns false for every order afterwards.
        db.execSQL(sql);
        db.close();
    }

    /**
     * 更新token及device
     * @param context
     * @param token
     */
    public static void updateDeviceToken(Context context,String token,String device)
    {
        SQLiteDatabase db = getWriteDataBase(context);
        ContentValues values = new ContentValues();
        values.put("token", token);
        values.put("device", device);
        // Changes only the row with id 1 seeded in onCreate; if that row is missing, nothing is
        // written.
        db.update(DBOpenHelper.TABLE_NAME_TOKEN,values," id=?",new String[]{"1"});
        db.close();
    }

    /**
     * 读取token及device設備號
     */
    public static String[] TokenInfo(Context context){
        // Returns {token, device}; both stay "" if no row with id 1 exists.
        String[] texts = new String[2];
        SQLiteDatabase db = getWriteDataBase(context);
        Cursor cursor = db.query(DBOpenHelper.TABLE_NAME_TOKEN,new String[]{"id","token","device"},
                " id=?",new String[]{"1"}, null, null, null);
        texts[0]="";
        texts[1]="";
        // id is the primary key, so this loop runs at most once.
        while(cursor.moveToNext()){
            //cursor.getColumnIndex 跟select后面的字段是一致的
            texts[0] = cursor.getString(cursor.getColumnIndex("token"));
            texts[1] = cursor.getString(cursor.getColumnIndex("device"));
        }

        //必须先关闭cursor,再关闭db
        cursor.close();
        db.close();
        return texts;
    }

}
