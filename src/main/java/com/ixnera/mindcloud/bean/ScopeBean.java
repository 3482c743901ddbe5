/*
 * Holds a tenant code and an array of role names; setRoles keeps the array reference it is given,
 * and toString prints the roles through Arrays.toString, so a null array shows as "null".
 */
package com.ixnera.mindcloud.bean;

import java.util.Arrays;

public class ScopeBean {
	private String TenantCode;//租户代码
	private String[] Roles;//角色
	public String getTenantCode() {
		return TenantCode;
	}
	public void setTenantCode(String tenantCode) {
		TenantCode = tenantCode;
	}
	public String[] getRoles() {
		return Roles;
	}
	public void setRoles(String[] roles) {
		Roles = roles;
	}
	@Override
	public String toString() {
		return "ScopeBean [TenantCode=" + TenantCode + ", Roles="
				+ Arrays.toString(Roles) + "]";
	}
	
	
}
