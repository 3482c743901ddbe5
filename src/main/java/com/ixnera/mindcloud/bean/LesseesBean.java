/*
 * Holds one tenant record: the record ID, the person's ID and name, the structure's ID and name,
 * the entry date as text, a living flag and a mobile number. The only constructor sets all eight
 * fields, so there is no no-argument constructor. Each field also has a getter and a setter, and
 * toString prints all eight in declaration order.
 */
package com.ixnera.mindcloud.bean;

/**
 * 租户信息
 */
public class LesseesBean {
	
	private int LesseeRecordID; 
	private int PersonnelID;    
	private String PersonnelName;  
	private int StructureID;    
	private String StructureName;     
	/**
	 * The entry date is kept as the received text rather than as a Date, unlike the dates in
	 * CardInfoBean.
	 */
	private String EntryDate;
	/**
	 * The getter is isIsLiving and the setter is setIsLiving, so JavaBeans tools see the property
	 * as isLiving.
	 */
	private boolean IsLiving;   
	private String PersonnelMobile;

	public int getLesseeRecordID() {
		return LesseeRecordID;
	}

	/**
	 * super() runs Object's constructor and adds nothing; the arguments are stored unchecked, so
	 * null strings pass straight through.
	 */
	public LesseesBean(int lesseeRecordID, int personnelID, String personnelName, int structureID,
			String structureName, String entryDate, boolean isLiving, String personnelMobile) {
		super();
		this.LesseeRecordID = lesseeRecordID;
		this.PersonnelID = personnelID;
		this.PersonnelName = personnelName;
		this.StructureID = structureID;
		this.StructureName = structureName;
		this.EntryDate = entryDate;
		this.IsLiving = isLiving;
		this.PersonnelMobile = personnelMobile;
	}

	public void setLesseeRecordID(int lesseeRecordID) {
		LesseeRecordID = lesseeRecordID;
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

	public int getStructureID() {
		return StructureID;
	}

	public void setStructureID(int structureID) {
		StructureID = structureID;
	}

	public String getStructureName() {
		return StructureName;
	}

	public void setStructureName(String structureName) {
		StructureName = structureName;
	}

	public String getEntryDate() {
		return EntryDate;
	}

	public void setEntryDate(String entryDate) {
		EntryDate = entryDate;
	}

	public boolean isIsLiving() {
		return IsLiving;
	}

	public void setIsLiving(boolean isLiving) {
		IsLiving = isLiving;
	}

	public String getPersonnelMobile() {
		return PersonnelMobile;
	}

	public void setPersonnelMobile(String personnelMobile) {
		PersonnelMobile = personnelMobile;
	}

	@Override
	public String toString() {
		return "LesseesBean [LesseeRecordID=" + LesseeRecordID + ", PersonnelID=" + PersonnelID + ", PersonnelName="
				+ PersonnelName + ", StructureID=" + StructureID + ", StructureName=" + StructureName + ", EntryDate="
				+ EntryDate + ", IsLiving=" + IsLiving + ", PersonnelMobile=" + PersonnelMobile + "]";
	}
	
	

}
