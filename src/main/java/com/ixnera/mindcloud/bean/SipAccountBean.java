/*
 * Bundles SIP login details (account, password, display name) with a nested SipServerBean for
 * server settings, plus STUN server addresses and credentials. The constructor fills only the
 * first four fields; the six STUN fields have getters but no setters and no assignment in this
 * class, so they stay null unless filled some other way.
 */
package com.ixnera.mindcloud.bean;

public class SipAccountBean {
	private String Account;//账号
	private String Password;//密码
	private String DisplayName;//名称
	private SipServerBean SipServer;//Sip配置信息
	private String MainStunIP;
	private String MainStunPort;
	private String SpareStunIP;
	private String SpareStunPort;
	private String STUNPassword;
	private String STUNUsername;
	
	
	public SipAccountBean(String account, String password, String displayName,
			SipServerBean sipServer) {
		super();
		Account = account;
		Password = password;
		DisplayName = displayName;
		SipServer = sipServer;
	}
	public String getMainstunIP() {
		return MainStunIP;
	}
	public String getMainstunPort() {
		return MainStunPort;
	}
	public String getSparestunIP() {
		return SpareStunIP;
	}
	public String getSparestunPort() {
		return SpareStunPort;
	}
	public String getSTUNPassword() {
		return STUNPassword;
	}
	public String getSTUNUsername() {
		return STUNUsername;
	}
	public String getAccount() {
		return Account;
	}
	public void setAccount(String account) {
		Account = account;
	}
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public String getDisplayName() {
		return DisplayName;
	}
	public void setDisplayName(String displayName) {
		DisplayName = displayName;
	}
	public SipServerBean getSipServer() {
		return SipServer;
	}
	public void setSipServer(SipServerBean sipServer) {
		SipServer = sipServer;
	}
	/**
	 * Prints the nested SipServerBean through its own toString, but leaves out all six STUN
	 * fields.
	 */
	@Override
	public String toString() {
		return "SipAccountBean [Account=" + Account + ", Password=" + Password
				+ ", DisplayName=" + DisplayName + ", SipServer=" + SipServer
				+ "]";
	}
	
	
	
}
