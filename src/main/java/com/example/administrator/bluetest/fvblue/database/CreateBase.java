/*
 * Defines the SQLite file offal.db at version 1 and builds its three tables the first time it is
 * opened: keys, door records with an auto-numbered Id, and the per-tenant report address and
 * token.
 */
package com.example.administrator.bluetest.fvblue.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the SDK's tables. Their column order is the order of the positional inserts in
 * DataBase (Key.toArray, Record.toArray, and tenantCode, url, token).
 */
public class CreateBase extends SQLiteOpenHelper {
    private static final String DB_NAME = "offal.db";
    /**
     * SQLiteOpenHelper calls onCreate only when offal.db does not exist yet; on an existing file
     * with a lower version it calls onUpgrade instead.
     */
    private static final int DB_VERSION = 1;

    public CreateBase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Key.toArray leaves Id null, so AUTOINCREMENT numbers each inserted key.
        db.execSQL("create table offalKey (Id INTEGER PRIMARY KEY AUTOINCREMENT, VillageID INTEGER, "
                + "VillageName TEXT, LocalDirectory TEXT, DeviceName TEXT, DevDigest TEXT, AppDigest TEXT, "
                + "TenantCode TEXT, Latitude TEXT, PersonnelName TEXT, Longitude TEXT)");
        db.execSQL("create table OffalRecord (Id INTEGER PRIMARY KEY AUTOINCREMENT, AccessResult INTEGER, "
                + "DeviceName TEXT, LocalDirectory TEXT, OpenDoorTime TEXT, PersonnelName TEXT, "
                + "tenantCode TEXT, number INTEGER, AccessWay INTEGER)");
        db.execSQL("create table OffalData (tenantCode TEXT, url TEXT, token TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
