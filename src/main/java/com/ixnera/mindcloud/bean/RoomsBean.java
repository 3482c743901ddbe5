/*
 * Holds one record linking a person to a structure entry, with the structure's name, directory and
 * room address plus the person's type and name. All twelve fields are set together by the single
 * constructor and can be changed afterwards through setters; toString prints every field for
 * logging.
 */
package com.ixnera.mindcloud.bean;

public class RoomsBean {
	private int PersonnelStructureID;//人员结构id
	private int PersonnelID;
	private int PersonnelTypeID;//人员类型id
	private int StructureID;//结构id
	private String StructureName;//结构名称
	private String StructureDirectory;//结构目录
	/**
	 * EntryDate is kept as a raw string; nothing here parses it or checks its format.
	 */
	private String EntryDate;
	/**
	 * Boxed Boolean, so it can be null; getIsEffective returns it as is, and unboxing a null
	 * result into a boolean throws NullPointerException.
	 */
	private Boolean IsEffective;//是否有效
	private String PersonnelTypeName;//人员类型名称
	private String RoomAddress;//房间地址
	/**
	 * Stored as given, with no range check; 0 is both the default and a value a caller may pass.
	 */
	private int ResidentialType;
	private String PersonnelName;//人员名称
	
	/**
	 * The only constructor, so every instance needs all twelve values. The four leading ints
	 * (personnelStructureID, personnelID, personnelTypeID, structureID) and the later
	 * residentialType are positional, and swapping any two of them still compiles, so callers must
	 * keep this exact order.
	 */
	public RoomsBean(int personnelStructureID, int personnelID,
			int personnelTypeID, int structureID, String structureName,
			String structureDirectory, String entryDate, Boolean isEffective,
			String personnelTypeName, String roomAddress, int residentialType,
			String personnelName) {
		super();
		PersonnelStructureID = personnelStructureID;
		PersonnelID = personnelID;
		PersonnelTypeID = personnelTypeID;
		StructureID = structureID;
		StructureName = structureName;
		StructureDirectory = structureDirectory;
		EntryDate = entryDate;
		IsEffective = isEffective;
		PersonnelTypeName = personnelTypeName;
		RoomAddress = roomAddress;
		ResidentialType = residentialType;
		PersonnelName = personnelName;
	}
	public int getPersonnelStructureID() {
		return PersonnelStructureID;
	}
	public void setPersonnelStructureID(int personnelStructureID) {
		PersonnelStructureID = personnelStructureID;
	}
	public int getPersonnelID() {
		return PersonnelID;
	}
	public void setPersonnelID(int personnelID) {
		PersonnelID = personnelID;
	}
	public int getPersonnelTypeID() {
		return PersonnelTypeID;
	}
	public void setPersonnelTypeID(int personnelTypeID) {
		PersonnelTypeID = personnelTypeID;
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
	public String getStructureDirectory() {
		return StructureDirectory;
	}
	public void setStructureDirectory(String structureDirectory) {
		StructureDirectory = structureDirectory;
	}
	public String getEntryDate() {
		return EntryDate;
	}
	public void setEntryDate(String entryDate) {
		EntryDate = entryDate;
	}
	public Boolean getIsEffective() {
		return IsEffective;
	}
	public void setIsEffective(Boolean isEffective) {
		IsEffective = isEffective;
	}
	public String getPersonnelTypeName() {
		return PersonnelTypeName;
	}
	public void setPersonnelTypeName(String personnelTypeName) {
		PersonnelTypeName = personnelTypeName;
	}
	public String getRoomAddress() {
		return RoomAddress;
	}
	public void setRoomAddress(String roomAddress) {
		RoomAddress = roomAddress;
	}
	public int getResidentialType() {
		return ResidentialType;
	}
	public void setResidentialType(int residentialType) {
		ResidentialType = residentialType;
	}
	public String getPersonnelName() {
		return PersonnelName;
	}
	public void setPersonnelName(String personnelName) {
		PersonnelName = personnelName;
	}
	@Override
	public String toString() {
		return "RoomsBean [PersonnelStructureID=" + PersonnelStructureID
				+ ", PersonnelID=" + PersonnelID + ", PersonnelTypeID="
				+ PersonnelTypeID + ", StructureID=" + StructureID
				+ ", StructureName=" + StructureName + ", StructureDirectory="
				+ StructureDirectory + ", EntryDate=" + EntryDate
				+ ", IsEffective=" + IsEffective + ", PersonnelTypeName="
				+ PersonnelTypeName + ", RoomAddress=" + RoomAddress
				+ ", ResidentialType=" + ResidentialType + ", PersonnelName="
				+ PersonnelName + "]";
	}
}
