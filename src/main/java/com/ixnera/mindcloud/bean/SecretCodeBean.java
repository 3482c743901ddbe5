/*
 * Describes one unlock code issued for a device: the code, its validity window, a maximum use
 * count, the current count and an enabled flag. The constructor sets only the location, the
 * validity window and the use limit; every other field keeps its Java default (0, null or false)
 * until a setter assigns it. toString prints every field except GroupID.
 */
package com.ixnera.mindcloud.bean;

import java.io.Serializable;

public class SecretCodeBean implements Serializable{
	private int UnlockSecretCodeID;//开门口令ID
	private int DeviceID;//设备ID
	private String ApplicantAccount;//申请者帐号
	private int AccountType;//账号类型
	private String DeviceLocalDirectory;//设备所在位置
	private String SecretCode;//访客口令
	private String ValidStartTime;//有效开始时间
	private String ValidEndTime;//有效结束时间
	/**
	 * This class never compares MaxAvailableTimes with UnlockCounter; both are plain ints set
	 * independently.
	 */
	private int MaxAvailableTimes;//最大可用次数
	private int UnlockCounter;//开门计数器
	/**
	 * Primitive boolean, so it reads false until setIsEnabled(true) is called.
	 */
	private boolean IsEnabled;//是否可用
	private String DeviceName;//设备名称
	private String GroupID;
	/**
	 * Sets four of the thirteen fields; a freshly built bean has UnlockSecretCodeID 0, SecretCode
	 * null and IsEnabled false. The validity times are strings stored as given, with no check that
	 * the start comes before the end.
	 */
	public SecretCodeBean(String deviceLocalDirectory, String validStartTime,
			String validEndTime, int maxAvailableTimes) {
		super();
		DeviceLocalDirectory = deviceLocalDirectory;
		ValidStartTime = validStartTime;
		ValidEndTime = validEndTime;
		MaxAvailableTimes = maxAvailableTimes;
	}
	public int getUnlockSecretCodeID() {
		return UnlockSecretCodeID;
	}
	public void setUnlockSecretCodeID(int unlockSecretCodeID) {
		UnlockSecretCodeID = unlockSecretCodeID;
	}
	public int getDeviceID() {
		return DeviceID;
	}
	public void setDeviceID(int deviceID) {
		DeviceID = deviceID;
	}
	public String getApplicantAccount() {
		return ApplicantAccount;
	}
	public void setApplicantAccount(String applicantAccount) {
		ApplicantAccount = applicantAccount;
	}
	public int getAccountType() {
		return AccountType;
	}
	public void setAccountType(int accountType) {
		AccountType = accountType;
	}
	public String getDeviceLocalDirectory() {
		return DeviceLocalDirectory;
	}
	public void setDeviceLocalDirectory(String deviceLocalDirectory) {
		DeviceLocalDirectory = deviceLocalDirectory;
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
	public int getMaxAvailableTimes() {
		return MaxAvailableTimes;
	}
	public void setMaxAvailableTimes(int maxAvailableTimes) {
		MaxAvailableTimes = maxAvailableTimes;
	}
	public int getUnlockCounter() {
		return UnlockCounter;
	}
	public void setUnlockCounter(int unlockCounter) {
		UnlockCounter = unlockCounter;
	}
	/**
	 * The getter keeps the field's Is prefix, giving isIsEnabled, so JavaBeans introspection sees
	 * a boolean property named isEnabled.
	 */
	public boolean isIsEnabled() {
		return IsEnabled;
	}
	public void setIsEnabled(boolean isEnabled) {
		IsEnabled = isEnabled;
	}
	public String getDeviceName() {
		return DeviceName;
	}
	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}
	public String getGroupID() {
		return GroupID;
	}
	public void setGroupID(String groupID) {
		GroupID = groupID;
	}
	@Override
	public String toString() {
		return "SecretCodeBean [UnlockSecretCodeID=" + UnlockSecretCodeID
				+ ", DeviceID=" + DeviceID + ", ApplicantAccount="
				+ ApplicantAccount + ", AccountType=" + AccountType
				+ ", DeviceLocalDirectory=" + DeviceLocalDirectory
				+ ", SecretCode=" + SecretCode + ", ValidStartTime="
				+ ValidStartTime + ", ValidEndTime=" + ValidEndTime
				+ ", MaxAvailableTimes=" + MaxAvailableTimes
				+ ", UnlockCounter=" + UnlockCounter + ", IsEnabled="
				+ IsEnabled + ", DeviceName=" + DeviceName + "]";
	}
	
	
}
