/*
 * Serializable holder for one SIP account: id, account, server, password, proxy, three flags and a
 * status code. It can be created empty, with five core values, or with all nine; the five-value
 * form fills the flags with false and the status code with -1. Plain getters and setters follow.
 */
package com.ixnera.mindcloud.bean;

import java.io.Serializable;

public class SipAccountInfo  implements Serializable{
	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int id;//住户账号唯一标识
	private String sipAccount;//Sip账号
	private String sipServer;//Sip服务器地址
	private String password;
	private String sipProxy;
	private boolean outBoundProxy;
	private boolean disenable;
	private boolean user_As_default;//是否作为默认的SIP账号登录
	private int status_code;
	
	/**
	 * Leaves every field at its Java default: 0, null, false, and status_code 0 rather than the -1
	 * the five-argument constructor uses.
	 */
	public SipAccountInfo(){}
	
	public SipAccountInfo(int id, String sipAccount, String sipServer, String password, String sipProxy) {
		// Delegates to the full constructor with outBoundProxy, disenable and user_As_default
		// false and status_code -1; the five assignments after it write the same values again.
		this(id, sipAccount, sipServer, password, sipProxy, false,false,false,-1);
		this.id = id;
		this.sipAccount = sipAccount;
		this.sipServer = sipServer;
		this.password = password;
		this.sipProxy = sipProxy;
	}
	
	public SipAccountInfo(int id, String sipAccount, String sipServer, String password, String sipProxy,
			boolean outBoundProxy, boolean disenable, boolean user_As_default, int status_code) {
			this.id = id;
			this.sipAccount = sipAccount;
			this.sipServer = sipServer;
			this.password = password;
			this.sipProxy = sipProxy;
			this.outBoundProxy = outBoundProxy;
			this.disenable = disenable;
			this.user_As_default = user_As_default;
			this.status_code = status_code;
	}

		
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSipAccount() {
		return sipAccount;
	}

	public void setSipAccount(String sipAccount) {
		this.sipAccount = sipAccount;
	}

	public String getSipServer() {
		return sipServer;
	}

	public void setSipServer(String sipServer) {
		this.sipServer = sipServer;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSipProxy() {
		return sipProxy;
	}

	public void setSipProxy(String sipProxy) {
		this.sipProxy = sipProxy;
	}

	public boolean isOutBoundProxy() {
		return outBoundProxy;
	}

	public void setOutBoundProxy(boolean outBoundProxy) {
		this.outBoundProxy = outBoundProxy;
	}

	public boolean isDisenable() {
		return disenable;
	}

	public void setDisenable(boolean disenable) {
		this.disenable = disenable;
	}

	public boolean isUser_As_default() {
		return user_As_default;
	}

	public void setUser_As_default(boolean user_As_default) {
		this.user_As_default = user_As_default;
	}

	public int getStatus_code() {
		return status_code;
	}

	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}
	
	
}
