package com.example.administrator.bluetest.fvblue.http.bean;

/**
 * One door opening made over Bluetooth, kept until it is reported.
 */
public class Record {
    /** The row's Id; 0 for a record not stored yet. */
    public int EventID;
    /** 1 opened, 0 not. */
    public int AccessResult;
    public String DeviceName;
    public String LocalDirectory;
    /** "yyyy-MM-dd HH:mm:ss". */
    public String OpenDoorTime;
    public String PersonnelName;
    public String tenantCode;
    /** Failed reports so far (the number column). */
    public int Count;
    public int AccessWay;

    /**
     * The values of a row of OffalRecord, in its column order. A record not stored yet gives no
     * Id, so SQLite numbers it.
     */
    public Object[] toArray() {
        return new Object[]{EventID > 0 ? EventID : null, AccessResult, DeviceName, LocalDirectory,
                OpenDoorTime, PersonnelName, tenantCode, Count, AccessWay};
    }
}
