/*
 * Describes a person's check-in to a structure: the link ID, the person and their type, the
 * structure's ID, name and directory, the entry date as text, an effectiveness flag, a room
 * address, a residential type and an audit status. It implements Comparable so that a list of
 * records sorts in ascending PersonnelStructureID order, for example with Collections.sort. A
 * public flag field sits beside the private bean fields and has no accessors.
 */
package com.ixnera.mindcloud.bean;

import android.support.annotation.NonNull;

public class CheckInRecordBean implements Comparable<CheckInRecordBean>{
    private int PersonnelStructureID;
    private int PersonnelID;
    private int PersonnelTypeID;
    private int StructureID;
    private String StructureName;
    private String StructureDirectory;
    private String EntryDate;
    private boolean IsEffective;
    private String PersonnelTypeName;
    private String RoomAddress;
    private int ResidentialType;
    private int AuditStatus;
    private String PersonnelName;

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

    /**
     * The getter and setter for IsEffective drop the Is prefix, so JavaBeans tools see the
     * property as effective.
     */
    public boolean isEffective() {
        return IsEffective;
    }

    public void setEffective(boolean effective) {
        IsEffective = effective;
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

    public int getAuditStatus() {
        return AuditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        AuditStatus = auditStatus;
    }

    /**
     * Returns this record's PersonnelStructureID minus the other's. For 7 and 4 it returns 3, so 7
     * sorts after 4, and equal IDs give 0 so a stable sort such as Collections.sort keeps their
     * original order. another must not be null, because calling getPersonnelStructureID on null
     * throws NullPointerException.
     */
    @Override
    public int compareTo(@NonNull CheckInRecordBean another) {
        return this.getPersonnelStructureID() - another.getPersonnelStructureID();
    }

    /**
     * Public field with no accessors that can be read and written directly; it starts at 0.
     */
    public int flag  ;





}
