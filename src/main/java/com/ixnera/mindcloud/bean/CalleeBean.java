/*
 * Holds one callee entry: a numeric type, an enabled flag and a number string. The only
 * constructor takes all three values, so there is no no-argument constructor, and toString prints
 * each field.
 */
package com.ixnera.mindcloud.bean;

/**
 * 被呼人信息
 */
public class CalleeBean {
	
	private int CalleeType;
	private boolean Enabled;
	/**
	 * Kept as a String, so leading zeros or symbols in the number are preserved.
	 */
	private String CalleeNumber;
	public int getCalleeType() {
		return CalleeType;
	}
	public void setCalleeType(int calleeType) {
		CalleeType = calleeType;
	}
	public boolean isEnabled() {
		return Enabled;
	}
	public void setEnabled(boolean enabled) {
		Enabled = enabled;
	}
	public String getCalleeNumber() {
		return CalleeNumber;
	}
	public void setCalleeNumber(String calleeNumber) {
		CalleeNumber = calleeNumber;
	}
	
	
	
	
	
	public CalleeBean(int calleeType, boolean enabled, String calleeNumber) {
		this.CalleeType = calleeType;
		this.Enabled = enabled;
		this.CalleeNumber = calleeNumber;
	}
	@Override
	public String toString() {
		return "CalleeBean [CalleeType=" + CalleeType + ", Enabled=" + Enabled + ", CalleeNumber=" + CalleeNumber
				+ "]";
	}

	
	
	
	

}
