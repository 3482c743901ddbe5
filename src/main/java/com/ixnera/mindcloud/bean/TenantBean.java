/*
 * Holds a tenant's code, name and area name, plus an array of directory strings. VillageDirectorys
 * has a getter but no setter or assignment here, and toString omits it and labels its output
 * TenantsBean.
 */
package com.ixnera.mindcloud.bean;

public class TenantBean {
	private String TenantCode;//代码
	private String TenantName;//租户名称
	private String AreaName;//区域名称
	private String[] VillageDirectorys;
	public String[] getVillageDirectorys() {
		return VillageDirectorys;
	}
	public String getTenantCode() {
		return TenantCode;
	}
	public void setTenantCode(String tenantCode) {
		TenantCode = tenantCode;
	}
	public String getTenantName() {
		return TenantName;
	}
	public void setTenantName(String tenantName) {
		TenantName = tenantName;
	}
	public String getAreaName() {
		return AreaName;
	}
	public void setAreaName(String areaName) {
		AreaName = areaName;
	}
	@Override
	public String toString() {
		return "TenantsBean [TenantCode=" + TenantCode + ", TenantName=" + TenantName + ", AreaName=" + AreaName
				+ "]";
	}
	
	
	
	
	
}
