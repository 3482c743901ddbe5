/*
 * Holds one user account: numeric id, user name, certificate type and number, name, mobile,
 * registration time and an enabled flag. The single eight-argument constructor sets every field;
 * setters may change them later, and toString prints all of them.
 */
package com.ixnera.mindcloud.bean;

public class UserBean {
	private int UserID;
	private String UserName;
	private int Certificatetype;
	private String CertificateCardNo;
	private String Name;
	private String Mobile;
	/**
	 * RegisterTime is kept as a raw string; nothing here parses it.
	 */
	private String RegisterTime;
	/**
	 * Boxed Boolean, so it can hold null; unboxing a null from getEnabled into a boolean throws
	 * NullPointerException.
	 */
	private Boolean Enabled;
	
	
	/**
	 * The only constructor. certificateCardNo, name, mobile and registerTime are adjacent String
	 * parameters, so passing two of them swapped still compiles.
	 */
	public UserBean(int userID, String userName, int certificatetype,
			String certificateCardNo, String name, String mobile,
			String registerTime, Boolean enabled) {
		super();
		UserID = userID;
		UserName = userName;
		Certificatetype = certificatetype;
		CertificateCardNo = certificateCardNo;
		Name = name;
		Mobile = mobile;
		RegisterTime = registerTime;
		Enabled = enabled;
	}
	public int getUserID() {
		return UserID;
	}
	public void setUserID(int userID) {
		UserID = userID;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public int getCertificatetype() {
		return Certificatetype;
	}
	public void setCertificatetype(int certificatetype) {
		Certificatetype = certificatetype;
	}
	public String getCertificateCardNo() {
		return CertificateCardNo;
	}
	public void setCertificateCardNo(String certificateCardNo) {
		CertificateCardNo = certificateCardNo;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public String getRegisterTime() {
		return RegisterTime;
	}
	public void setRegisterTime(String registerTime) {
		RegisterTime = registerTime;
	}
	public Boolean getEnabled() {
		return Enabled;
	}
	public void setEnabled(Boolean enabled) {
		Enabled = enabled;
	}
	@Override
	public String toString() {
		return "UserBean [UserID=" + UserID + ", UserName=" + UserName
				+ ", Certificatetype=" + Certificatetype
				+ ", CertificateCardNo=" + CertificateCardNo + ", Name=" + Name
				+ ", Mobile=" + Mobile + ", RegisterTime=" + RegisterTime
				+ ", Enabled=" + Enabled + "]";
	}
	
}
