/*
 * Holds one device entry for the user (village, directory, name, online and selection flags,
 * digests, serial number and addresses) and converts it into a Key through ToKey. ToKey also reads
 * the account and the tenant code from AppContext. The serial number drives two derived answers: a
 * non-empty serial makes getOfflineUnlock true and forces isIsOnline to report true. The address
 * getters insert colons into the stored hex strings on every read, and the unformatted string is
 * what stays stored.
 */
package com.ixnera.mindcloud.bean;

import com.example.administrator.bluetest.fvblue.http.bean.Key;
import com.ixnera.mindcloud.app.AppContext;

import java.io.Serializable;

public class KeyBean implements Serializable{

	
	private int DeviceType;
	private int VillageID;
	private String VillageName;
	private String LocalDirectory;
	private String DeviceName;
	private String SerialNumber = null;
	private boolean IsOnline;
	private boolean ISChecked;
	private boolean HasBluetooth;
	private String DevDigest;
	private String AppDigest;
	/**
	 * The empty default is replaced by the constructor argument, which may be null; getMACAddress
	 * returns an empty string in that case.
	 */
	private String MACAddress = "";
	private String BluetoothModuleAddress;
	private String Version;
	
	
	public KeyBean(int villageID, String villageName, String localDirectory, String deviceName, boolean isOnline,
			boolean ISChecked, boolean hasBluetooth, String devDigest, String appDigest,
			String serialNumber,String mACAddress,String version) {
		this.VillageID = villageID;
		this.VillageName = villageName;
		this.LocalDirectory = localDirectory;
		this.DeviceName = deviceName;
		this.IsOnline = isOnline;
		this.ISChecked = ISChecked;
		this.HasBluetooth = hasBluetooth;
		this.DevDigest = devDigest;
		this.AppDigest = appDigest;
		this.SerialNumber = serialNumber;
		this.MACAddress = mACAddress;
		this.Version = version;
	}



	/**
	 * Builds a Key. DeviceName is set only for an 18-character serial: it becomes FV followed by
	 * the first 12 characters and the last 4, dropping the characters at indexes 12 and 13. For
	 * example, ABCDEFGHIJKLMNOPQR gives FVABCDEFGHIJKLOPQR. A null serial or any other length
	 * leaves DeviceName as Key sets it.
	 */
	public Key ToKey() {
		Key key = new Key();
		key.LocalDirectory = this.getLocalDirectory();
		if(SerialNumber != null) {
			if(SerialNumber.length() == 18) {
				key.DeviceName = "FV"+SerialNumber.substring(0, 12) + SerialNumber.substring(14, 18);
			}
		}
		key.AppDigest = this.getAppDigest();
		key.DevDigest = this.getDevDigest();
		// Account and tenant code are taken from AppContext when ToKey runs, not from this bean.
		key.PersonnelName = AppContext.getAccount();
		key.TenantCode = AppContext.getTenantCode();
		key.LocalDirectory = this.getLocalDirectory();
		key.SerialNumber = SerialNumber;
		// Both addresses go through the colon-formatting getters, so the Key receives formatted
		// strings and an empty string rather than null.
		key.MACAddress = this.getMACAddress();
		key.BluetoothModuleAddress = this.getBluetoothModuleAddress();
        return key;
    }

	//是否支持离线蓝牙开门
	public boolean getOfflineUnlock() {
		// A null or empty serial gives false; any other serial gives true, with no length check.
		if (SerialNumber != null && !SerialNumber.isEmpty()){ //支持离线蓝牙开门
			return true;
		}
		else{
			return  false;
		}
	}

    //是否支持蓝牙开门
	public boolean getDoorUnlock() {
		if (BluetoothModuleAddress != null && !BluetoothModuleAddress.isEmpty()){ //支持蓝牙开门
			return true;
		}
		else{
			return  false;
		}
	}


public int getDeviceType() {
	return DeviceType;
}
	/**
	 * Inserts a colon after every two characters. For A1B2C3, max is 3: i=1 inserts at 2 to give
	 * A1:B2C3, then i=2 inserts at 5 to give A1:B2:C3. Each earlier colon shifts later positions
	 * by one, which the i - 1 term accounts for. An odd length leaves the last character in the
	 * final group, so ABCDE gives AB:CDE.
	 */
	public String getMACAddress() {
		if (MACAddress == null) {
			return "";
		}
		
		
		StringBuffer macAddr = new StringBuffer(MACAddress);
		
		int max = MACAddress.length()/2;
		for(int i = 1; i < max; i++ ) {
			macAddr.insert(i *2 + (i - 1),":");
		}
		
		return macAddr.toString();
	}
	
	/**
	 * Applies the same colon insertion as getMACAddress to the module address, and returns an
	 * empty string for null.
	 */
	public String getBluetoothModuleAddress() {
		if (BluetoothModuleAddress == null) {
			return "";
		}
		
		StringBuffer bleAddr = new StringBuffer(BluetoothModuleAddress);
		
		int max = BluetoothModuleAddress.length()/2;
		for(int i = 1; i < max; i++ ) {
			bleAddr.insert(i *2 + (i - 1),":");
		}
		
		return bleAddr.toString();
	}
	

	public boolean isISChecked() {
		return ISChecked;
	}
	public void setISChecked(boolean iSChecked) {
		ISChecked = iSChecked;
	}
	public int getVillageID() {
		return VillageID;
	}
	public void setVillageID(int villageID) {
		VillageID = villageID;
	}
	public String getVillageName() {
		return VillageName;
	}
	public void setVillageName(String villageName) {
		VillageName = villageName;
	}
	public String getLocalDirectory() {
		return LocalDirectory;
	}
	public void setLocalDirectory(String localDirectory) {
		LocalDirectory = localDirectory;
	}
	public String getDeviceName() {
		return DeviceName;
	}
	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}

	/**
	 * Reports online whenever getOfflineUnlock is true, whatever the stored IsOnline flag says;
	 * only when there is no serial does the flag decide.
	 */
	public boolean isIsOnline() {
		if (getOfflineUnlock()){
			return true;
		}
		else
			return IsOnline;
	}
	public void setIsOnline(boolean isOnline) {
		IsOnline = isOnline;
	}

	public void setIsBLEMoudle(boolean isBLEMoudle) {
		this.HasBluetooth = isBLEMoudle;
	}

	/**
	 * Returns true for every instance, while getIsBLEMoudle returns the stored HasBluetooth value.
	 */
	public boolean IsBLEMoudle() {
        return true;
	}
	public boolean getIsBLEMoudle() {
		return this.HasBluetooth;
	}
	public String getDevDigest() {
		return DevDigest;
	}
	public void setDevDigest(String devDigest) {
		DevDigest = devDigest;
	}
	public String getAppDigest() {
		return AppDigest;
	}
	public void setAppDigest(String appDigest) {
		AppDigest = appDigest;
	}
	
	

	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}


	/**
	 * Prints the raw MACAddress rather than the colon form, and leaves out SerialNumber,
	 * BluetoothModuleAddress and DeviceType.
	 */
	@Override
	public String toString() {
		return "KeyBean [VillageID=" + VillageID + ", VillageName=" + VillageName + ", LocalDirectory=" + LocalDirectory
				+ ", DeviceName=" + DeviceName + ", IsOnline=" + IsOnline + ", ISChecked=" + ISChecked
				+ ",HasBluetooth =" + HasBluetooth + ", DevDigest=" + DevDigest + ", AppDigest=" + AppDigest+", mac = "+MACAddress+", Version = "+Version+"]";
	}
	
	
	
	
	

}
