/*
 * Groups one access code and its validity window with up to three device names in a single record.
 * All six fields come from the one constructor, which takes them in the order code, start, end,
 * then the three names; setters can replace any of them later.
 */
package com.ixnera.mindcloud.bean;

import java.io.Serializable;

public class SecretCodeGroupBean implements Serializable{
	private String SecretCode;//访客口令
	private String ValidStartTime;//有效开始时间
	private String ValidEndTime;//有效结束时间
	private String DeviceName;//设备名称
	/**
	 * Nothing here requires the second or third name; null is stored as given.
	 */
	private String DeviceName2;//设备名称2
	private String DeviceName3;//设备名称3
	
	public String getDeviceName2() {
		return DeviceName2;
	}
	public void setDeviceName2(String deviceName2) {
		DeviceName2 = deviceName2;
	}
	public String getDeviceName3() {
		return DeviceName3;
	}
	public void setDeviceName3(String deviceName3) {
		DeviceName3 = deviceName3;
	}
	public String getSecretCode() {
		return SecretCode;
	}
	public void setSecretCode(String secretCode) {
		SecretCode = secretCode;
	}
	public String getValidStartTime() {
		return ValidStartTime;
	}
	public void setValidStartTime(String validStartTime) {
		ValidStartTime = validStartTime;
	}
	public String getValidEndTime() {
		return ValidEndTime;
	}
	public void setValidEndTime(String validEndTime) {
		ValidEndTime = validEndTime;
	}
	public String getDeviceName() {
		return DeviceName;
	}
	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}
	
	/**
	 * All six parameters are Strings, so swapping two of them compiles silently; callers must keep
	 * this order.
	 */
	public SecretCodeGroupBean(String secretCode, String validStartTime,
			String validEndTime, String deviceName, String deviceName2,
			String deviceName3) {
		super();
		SecretCode = secretCode;
		ValidStartTime = validStartTime;
		ValidEndTime = validEndTime;
		DeviceName = deviceName;
		DeviceName2 = deviceName2;
		DeviceName3 = deviceName3;
	}
	
	
}
