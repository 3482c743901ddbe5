/*
 * Stores BannerBean rows per tenant code in a "banner" table inside a SQLite file it shares with
 * AdvertDB. A single shared instance is made by Init and returned by getInstance. onOpen reruns
 * onCreate so the table also appears when AdvertDB created the file. setData replaces one tenant's
 * rows by deleting them through cancelData and inserting each bean in BannerBean.toArray order.
 * getData maps the rows back to beans.
 */
package cylabex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class BannerDB extends SQLiteOpenHelper {


    private static BannerDB bannerDB;
    private Context context;

    /**
     * Only the first call builds the instance, so the first Context passed is the one kept.
     * getInstance returns null until this has run.
     */
    public static void Init(Context context) {
        if (bannerDB == null) {
            bannerDB = new BannerDB(context);
        }
    }

    public static BannerDB getInstance() {
        return bannerDB;
    }

    public BannerDB(Context context) {
        // Uses the same file "bhdb.db" as AdvertDB. onCreate runs when that file is first created
        // at version 1, and again from onOpen.
        super(context, "bhdb.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!sqlTableIsExist("banner", this)) {
            // Column order must match BannerBean.toArray, because setData inserts positional
            // values without column names.
            String sql = "create table if not exists banner(FileUrl varchar(200),FileName varchar(100),FileType char(1),FileHashCode varchar(64),ClickToUrl varchar(200),Down char(1),TenantCode varchar(20))";
            db.execSQL(sql);
        }
    }


    @Override
    public void onOpen(SQLiteDatabase db) {
        // The file may have been created by AdvertDB, whose onCreate does not make this table.
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    public List<BannerBean> getData(String tenantCode) {
        Cursor c = getWritableDatabase().rawQuery("select * from banner where TenantCode=?", new String[]{tenantCode});
        // A tenant with no rows returns null rather than an empty list. Every returned bean has
        // its fields read by column name, so column order does not matter here.
        if (c.getCount() > 0) {
            List<BannerBean> bls = new ArrayList<>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                BannerBean bb = new BannerBean();
                bb.ClickToUrl = c.getString(c.getColumnIndex("ClickToUrl"));
                bb.FileHashCode = c.getString(c.getColumnIndex("FileHashCode"));
                bb.FileName = c.getString(c.getColumnIndex("FileName"));
                bb.FileUrl = c.getString(c.getColumnIndex("FileUrl"));
                // FileType and Down are char(1) columns holding a text digit, which getInt
                // converts back to a number.
                bb.FileType = c.getInt(c.getColumnIndex("FileType"));
                bb.Down = c.getInt(c.getColumnIndex("Down"));
                bls.add(bb);
                c.moveToNext();
            }
            c.close();
            return bls;
        }
        c.close();
        return null;
    }

    /**
     * 更新数据库内容
     */
    public void setData(List<BannerBean> list, String tenantCode) {
        // Only this tenant's rows are deleted before the list is inserted, and other tenants keep
        // theirs. A null list throws only after that delete has run.
        cancelData(tenantCode);
        for (BannerBean bean : list) {
            getWritableDatabase().execSQL("insert into banner values(?,?,?,?,?,?,?)", bean.toArray(tenantCode));
        }
    }

    /**
     * 清除数据库内容
     */
    public void cancelData(String tenantCode) {
        getWritableDatabase().execSQL("delete from banner where TenantCode=?", new String[]{tenantCode});
    }


    //判断表是否存在
    private boolean sqlTableIsExist(String tableName, SQLiteOpenHelper helper) {
        if (tableName == null) {
            return false;
        }
        boolean isexist = false;
        try {
            // A count above zero for a table of this name in sqlite_master means the table exists.
            // Any exception is reported as not existing.
            Cursor cursor = helper.getReadableDatabase().rawQuery("select count(*) as c from Sqlite_master  where type ='table' and name ='" + tableName.trim() + "' ", null);
            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                isexist = true;
            }
        } catch (Exception ex) {
            return false;
        }
        return isexist;
    }

}
