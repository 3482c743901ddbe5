package com.example.administrator.bluetest.fvblue.http.bean;

/**
 * One door key: the door's identity and the digests the Bluetooth protocol sends to it.
 */
public class Key {
    public int VillageID;
    public String VillageName;
    /** The door's number; its checksum is the XOR key of the open frame. */
    public String LocalDirectory;
    /** The Bluetooth name the door is found by. */
    public String DeviceName;
    /** The door's digest; its first 10 characters ask for the public key. */
    public String DevDigest;
    /** The user's digest for this door; at most its first 19 characters open it. */
    public String AppDigest;
    public String TenantCode;
    public String Latitude;
    public String PersonnelName;
    public String Longitude;
    public String SerialNumber;
    public String MACAddress;
    /** The SPP module's address, "AA:BB:CC:DD:EE:FF". */
    public String BluetoothModuleAddress;

    /**
     * The values of a row of offalKey, in its column order (Id first, left to SQLite).
     */
    public Object[] toArray() {
        return new Object[]{null, VillageID, VillageName, LocalDirectory, DeviceName, DevDigest,
                AppDigest, TenantCode, Latitude, PersonnelName, Longitude};
    }
}
