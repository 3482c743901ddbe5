/*
 * Holds the SIP server and proxy endpoints, a retry time and a long-valued switch code, all set at
 * once by the single constructor and editable through setters. It is the type nested inside
 * SipAccountBean, whose toString prints it through this class's toString.
 */
package com.ixnera.mindcloud.bean;

public class SipServerBean{
	
	private String Domain;//域
	private String SipServerIP;//服务器ip地址
	private int SipServerPort;//服务器端口
	private String ProxyServerIP;//代理服务器ip地址
	private int ProxyServerPort;//代理服务器端口
	/**
	 * No unit is fixed by this class; the value is stored and returned as a plain int.
	 */
	private int TryTime;//注册失败后重试时间
	private long OpenSwitchCode;//视屏开关键值
	
	
	/**
	 * The only constructor, taking seven positional arguments. proxyServerPort and tryTime are
	 * adjacent ints, so swapping them still compiles; ports are stored as given, with no 0 to
	 * 65535 range check.
	 */
	public SipServerBean(String domain, String sipServerIP, int sipServerPort,
			String proxyServerIP, int proxyServerPort, int tryTime,
			long openSwitchCode) {
		super();
		Domain = domain;
		SipServerIP = sipServerIP;
		SipServerPort = sipServerPort;
		ProxyServerIP = proxyServerIP;
		ProxyServerPort = proxyServerPort;
		TryTime = tryTime;
		OpenSwitchCode = openSwitchCode;
	}
	public String getDomain() {
		return Domain;
	}
	public void setDomain(String domain) {
		Domain = domain;
	}
	public String getSipServerIP() {
		return SipServerIP;
	}
	public void setSipServerIP(String sipServerIP) {
		SipServerIP = sipServerIP;
	}
	public int getSipServerPort() {
		return SipServerPort;
	}
	public void setSipServerPort(int sipServerPort) {
		SipServerPort = sipServerPort;
	}
	public String getProxyServerIP() {
		return ProxyServerIP;
	}
	public void setProxyServerIP(String proxyServerIP) {
		ProxyServerIP = proxyServerIP;
	}
	public int getProxyServerPort() {
		return ProxyServerPort;
	}
	public void setProxyServerPort(int proxyServerPort) {
		ProxyServerPort = proxyServerPort;
	}
	public int getTryTime() {
		return TryTime;
	}
	public void setTryTime(int tryTime) {
		TryTime = tryTime;
	}
	public long getOpenSwitchCode() {
		return OpenSwitchCode;
	}
	public void setOpenSwitchCode(long openSwitchCode) {
		OpenSwitchCode = openSwitchCode;
	}
	@Override
	public String toString() {
		return "SipServerBean [Domain=" + Domain + ", SipServerIP="
				+ SipServerIP + ", SipServerPort=" + SipServerPort
				+ ", ProxyServerIP=" + ProxyServerIP + ", ProxyServerPort="
				+ ProxyServerPort + ", TryTime=" + TryTime
				+ ", OpenSwitchCode=" + OpenSwitchCode + "]";
	}
	
	
	
}
