/*
 * Holds one access event: who passed, at which device, by which method and in which direction,
 * whether passage was allowed, when it happened, up to four photo references, a video reference
 * and a certificate number. Every field has a plain getter and setter with no validation.
 * AccessWay, AccessType and Direction are ints, so any number outside their listed codes is stored
 * and printed unchanged.
 */
package com.ixnera.mindcloud.bean;

public class AccessRecordBean {
	/**
	 * Reads 0 until setAccessRecordID is called, as do the other int fields.
	 */
	private int AccessRecordID;
	/**
	 * setAccessWay accepts any int, so a code outside this list is kept as given.
	 */
	private int AccessWay; // "1=车辆2=人脸3=密码4=个人/员工卡5=住户卡6=员工"
	private int PersonnelID; // 人员ID
	private String PersonnelName; // 人员姓名
	private int DeviceID; // 设备ID,
	private String DeviceName; // 设备名称
	private int AccessType; // 1=进入2=离开
	/**
	 * This describes the device's configured direction, while AccessType records what this one
	 * event did, so the two are kept separately.
	 */
	private int Direction; // 设备方向：1=进2=出3=双向
	private boolean AccessResult; // 是否通行
	/**
	 * Kept as the text that was received; no date parsing or format check happens here.
	 */
	private String AccessTime; // 进入通行时间
	/**
	 * The four photo slots and the video are independent strings, and any of them may be null.
	 */
	private String AccessPhoto1; // 照片1
	private String AccessPhoto2; // 照片2
	private String AccessPhoto3; // 照片3
	private String AccessPhoto4; // 照片4
	private String AccessVideo; // 视频
	private String CertificateCardNo;//证件号码

	public String getCertificateCardNo() {
		return CertificateCardNo;
	}

	public void setCertificateCardNo(String certificateCardNo) {
		CertificateCardNo = certificateCardNo;
	}
	
	public int getAccessRecordID() {
		return AccessRecordID;
	}

	public void setAccessRecordID(int accessRecordID) {
		AccessRecordID = accessRecordID;
	}

	public int getAccessWay() {
		return AccessWay;
	}

	public void setAccessWay(int accessWay) {
		AccessWay = accessWay;
	}

	public int getPersonnelID() {
		return PersonnelID;
	}

	public void setPersonnelID(int personnelID) {
		PersonnelID = personnelID;
	}

	public String getPersonnelName() {
		return PersonnelName;
	}

	public void setPersonnelName(String personnelName) {
		PersonnelName = personnelName;
	}

	public int getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(int deviceID) {
		DeviceID = deviceID;
	}

	public String getDeviceName() {
		return DeviceName;
	}

	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}

	public int getAccessType() {
		return AccessType;
	}

	public void setAccessType(int accessType) {
		AccessType = accessType;
	}

	public int getDirection() {
		return Direction;
	}

	public void setDirection(int direction) {
		Direction = direction;
	}

	/**
	 * The boolean getter uses the is prefix, so JavaBeans tools derive the property name
	 * accessResult from it.
	 */
	public boolean isAccessResult() {
		return AccessResult;
	}

	public void setAccessResult(boolean accessResult) {
		AccessResult = accessResult;
	}

	public String getAccessTime() {
		return AccessTime;
	}

	public void setAccessTime(String accessTime) {
		AccessTime = accessTime;
	}

	public String getAccessPhoto1() {
		return AccessPhoto1;
	}

	public void setAccessPhoto1(String accessPhoto1)   {
		AccessPhoto1 = accessPhoto1;
	}

	public String getAccessPhoto2() {
		return AccessPhoto2;
	}

	public void setAccessPhoto2(String accessPhoto2)   {
		AccessPhoto2 = accessPhoto2;
	}

	public String getAccessPhoto3() {
		return AccessPhoto3;
	}

	public void setAccessPhoto3(String accessPhoto3)   {
		AccessPhoto3 = accessPhoto3;
	}

	public String getAccessPhoto4() {
		return AccessPhoto4;
	}

	public void setAccessPhoto4(String accessPhoto4)   {
		AccessPhoto4 = accessPhoto4;
	}

	public String getAccessVideo() {
		return AccessVideo;
	}

	public void setAccessVideo(String accessVideo) {
		AccessVideo = accessVideo;
	}

	/**
	 * Prints all sixteen fields in declaration order, and a null string appears as the text null.
	 */
	@Override
	public String toString() {
		return "AccessRecordBean [AccessRecordID=" + AccessRecordID + ", AccessWay=" + AccessWay + ", PersonnelID="
				+ PersonnelID + ", PersonnelName=" + PersonnelName + ", DeviceID=" + DeviceID + ", DeviceName="
				+ DeviceName + ", AccessType=" + AccessType + ", Direction=" + Direction + ", AccessResult="
				+ AccessResult + ", AccessTime=" + AccessTime + ", AccessPhoto1=" + AccessPhoto1 + ", AccessPhoto2="
				+ AccessPhoto2 + ", AccessPhoto3=" + AccessPhoto3 + ", AccessPhoto4=" + AccessPhoto4 + ", AccessVideo="
				+ AccessVideo + ", CertificateCardNo=" + CertificateCardNo + "]";
	}

	
}
