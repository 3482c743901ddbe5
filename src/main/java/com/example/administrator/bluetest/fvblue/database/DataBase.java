/*
 * Implements `Bask` on SQLite through the `CreateBase` helper. Access records live in the
 * OffalRecord table, cached keys in offalKey, and a url/token pair per tenant code in OffalData.
 * Each method fetches the writable database from the helper and runs statements with bound
 * arguments. Query methods map cursor rows onto `Record` or `Key` beans and close their cursor
 * before returning. `destroy` closes the helper once the store is no longer needed.
 */
package com.example.administrator.bluetest.fvblue.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.administrator.bluetest.fvblue.http.bean.Key;
import com.example.administrator.bluetest.fvblue.http.bean.Record;

import java.util.ArrayList;
import java.util.List;

public class DataBase implements Bask {
    /**
     * Every method reaches the database through this helper, so it must not be used after
     * `destroy`.
     */
    CreateBase createBase = null;
    public DataBase(Context context) {
        createBase = new CreateBase(context);
    }
    /**
     * Defaults to true and is only stored and returned here; no query reads it.
     */
    private boolean Ready = true;

    public void setReady(boolean r) {
        this.Ready = r;
    }

    public boolean getReady() {
        return Ready;
    }

    @Override
    public List<Record> viewPreson(String tenantcode) {
        Log.e("e","DataBase viewPreson");
        List<Record> RECORDLIST = new ArrayList<>();
        String selectSql = "select * from OffalRecord where tenantCode=? LIMIT 50";
        Cursor cursor = createBase.getWritableDatabase().rawQuery(selectSql,new String[]{tenantcode});
        cursor.moveToFirst();

        while (!(cursor.isAfterLast())) {
            Record re = new Record();
            re.EventID =cursor.getInt(cursor.getColumnIndex("Id"));
            re.AccessResult = cursor.getInt(cursor.getColumnIndex("AccessResult"));
            re.DeviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));
            re.LocalDirectory = cursor.getString(cursor.getColumnIndex("LocalDirectory"));
            re.OpenDoorTime = cursor.getString(cursor.getColumnIndex("OpenDoorTime"));
            re.PersonnelName = cursor.getString(cursor.getColumnIndex("PersonnelName"));
            re.tenantCode = cursor.getString(cursor.getColumnIndex("tenantCode"));
            // Every record read here gets the fixed access way 0x1D (29); `Count` is left unset,
            // unlike in `getRecord`.
            re.AccessWay = 0X1D;
            RECORDLIST.add(re);
            cursor.moveToNext();
        }
        cursor.close();
        return RECORDLIST;
    }

    @Override
    public void intoRecord(Record r) {
        Log.e("e","DataBase intoRecord");
        //插入数据
        createBase.getWritableDatabase().execSQL(
                "insert into OffalRecord " +
                        "values(?,?,?,?,?,?,?,?,?)", r.toArray());
    }

    @Override
    public void intoKeys(List<Key> keys) {
        Log.e("e","DataBase intoKeys");
        for (Key k : keys) {
            //插入数据
                createBase.getWritableDatabase().execSQL(
                        "insert into offalKey " +
                                "values(?,?,?,?,?,?,?,?,?,?,?)", k.toArray());
        }
    }

    @Override
    public void delete(String id) {
        Log.e("e","DataBase delete");
        //删除
        createBase.getWritableDatabase().execSQL("delete from OffalRecord where id=?",new Object[]{id});
    }

    @Override
    public void deleteKeys() {
        Log.e("e","DataBase deleteKeys");
        createBase.getWritableDatabase().execSQL("delete from offalKey");
    }

    @Override
    public List<Key> getKeys() {
        Log.e("e","DataBase getKeys");
        List<Key> KEY = null;
        String sql = "select * from offalKey";
        Cursor c = createBase.getWritableDatabase().rawQuery(sql, null);
        if (c.getCount() > 0) {
            KEY = new ArrayList<>();
            c.moveToFirst();
            while (!(c.isAfterLast())) {
                Key k = new Key();
                k.VillageID = c.getInt(c.getColumnIndex("VillageID"));
                k.VillageName = c.getString(c.getColumnIndex("VillageName"));
                k.LocalDirectory = c.getString(c.getColumnIndex("LocalDirectory"));
                k.DeviceName = c.getString(c.getColumnIndex("DeviceName"));
                k.DevDigest = c.getString(c.getColumnIndex("DevDigest"));
                k.AppDigest = c.getString(c.getColumnIndex("AppDigest"));
                k.TenantCode = c.getString(c.getColumnIndex("TenantCode"));
                k.Latitude = c.getString(c.getColumnIndex("Latitude"));
                k.PersonnelName = c.getString(c.getColumnIndex("PersonnelName"));
                k.Longitude = c.getString(c.getColumnIndex("Longitude"));
                KEY.add(k);
                c.moveToNext();
            }
        }
        c.close();
        return KEY;
    }

    @Override
    public List<String> group() {
        Log.e("e","DataBase group");
        List<String> personGroup = new ArrayList<>();
        String sql = "select tenantCode from OffalRecord GROUP BY tenantCode";
        Cursor c = createBase.getWritableDatabase().rawQuery(sql, null);
        c.moveToFirst();
        while (!(c.isAfterLast())) {
            personGroup.add(c.getString(c.getColumnIndex("tenantCode")));
            c.moveToNext();
        }
        c.close();
        return personGroup;
    }

    @Override
    public int getrows(String name) {
        Log.e("e","DataBase getrows");
        String sql = "SELECT COUNT(*) FROM "+name;
        return (int) DatabaseUtils.longForQuery(createBase.getWritableDatabase(), sql, null);
    }

    @Override
    public void update(String id, int num) {
        Log.e("e","DataBase update");
        String sql = "UPDATE OffalRecord SET number=? WHERE Id=?";
        createBase.getWritableDatabase().execSQL(sql,new Object[]{num,id});
    }

    @Override
    public Record getRecord(String id) {
        Log.e("e","DataBase getRecord");
        Record r = null;
        String selectSql = "select * from OffalRecord where Id=?";
        Cursor cursor = createBase.getWritableDatabase().rawQuery(selectSql,new String[]{id});
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            r= new Record();
            r.EventID = cursor.getInt(cursor.getColumnIndex("Id"));
            r.AccessResult = cursor.getInt(cursor.getColumnIndex("AccessResult"));
            r.DeviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));
            r.LocalDirectory = cursor.getString(cursor.getColumnIndex("LocalDirectory"));
            r.OpenDoorTime = cursor.getString(cursor.getColumnIndex("OpenDoorTime"));
            r.PersonnelName = cursor.getString(cursor.getColumnIndex("PersonnelName"));
            r.tenantCode = cursor.getString(cursor.getColumnIndex("tenantCode"));
            r.Count = cursor.getInt(cursor.getColumnIndex("number"));
            r.AccessWay = 0X1D;
        }
        cursor.close();
        return r;
    }

    @Override
    public String getAccessToken(String tenantcode) {
        Log.e("e","DataBase getAccessToken");
        //表中无数据时返回空
        if (getrows("OffalData") == 0) {
            return "";
        } else {
            String sql = "select token from OffalData WHERE tenantCode=?";
            Cursor c = createBase.getWritableDatabase().rawQuery(sql, new String[]{tenantcode});
            if (c.getCount() == 0) {
                c.close();
                return "";
            }
            c.moveToFirst();
            String token = c.getString(c.getColumnIndex("token"));
            c.close();
            return token;
        }
    }

    @Override
    public void setDataInfo(String tenantcode, String url, String token) {
        Log.e("e","DataBase setDataInfo");
        SQLiteDatabase db = createBase.getWritableDatabase();
        String sql = "SELECT * FROM OffalData where tenantCode=?";
        Cursor cursor = db.rawQuery(sql,new String[]{tenantcode});
        if(cursor.getCount() == 0){
            db.execSQL("insert into OffalData values(?,?,?)",new Object[]{tenantcode,
                    url, token});
        }else{
            sql = "UPDATE OffalData SET url=?,token=? WHERE tenantCode=?";
            db.execSQL(sql,new Object[]{url,token,tenantcode});
        }
        cursor.close();
    }

    @Override
    public String getUrl(String tenantcode) {
        Log.e("e","DataBase GetURL");
        if (getrows("OffalData") == 0) {
            return null;
        } else {
            String sql = "select url from OffalData WHERE tenantCode=?";
            Cursor c = createBase.getWritableDatabase().rawQuery(sql, new String[]{tenantcode});
            if (c.getCount() == 0) {
                c.close();
                return null;
            } else {
                c.moveToFirst();
                String url = c.getString(c.getColumnIndex("url"));
                c.close();
                return url;
            }
        }
    }

    /**
     * Closes the helper; the null check covers a constructor that failed before assigning it.
     */
    public void destroy() {
        if (createBase!=null) {
            createBase.close();
        }
    }
}
