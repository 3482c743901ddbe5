/*
 * Carries one card record tied to a person: certificate details, card type and media codes, a
 * serial number, entry and leave dates, a validity window, a registration time and an enabled
 * flag. The empty constructor leaves every field to be set one by one. The second constructor
 * fills only the name and card ID. Getters return the stored Date objects themselves, so a caller
 * that mutates a returned Date changes this bean.
 */
package com.ixnera.mindcloud.bean;

import java.util.Date;

public class CardInfoBean {
	private int CardID;
	private int PersonnelID;
	private String PersonnelName;
	/**
	 * The certificate type and the two card code fields are bytes, so they hold only -128 to 127;
	 * an int code must be cast, and 200 cast to byte becomes -56.
	 */
	private byte CertificateType;
	private String CertificateCardNo;
	private byte CardTypeID;
	private byte CardMediaTypeID;
	private String CardSeriaNumber;
	private Date EntryDate;
	private Date LeaveDate;
	/**
	 * ValidStartTime and ValidEndTime bound the validity window, and nothing here checks that the
	 * start comes before the end.
	 */
	private Date ValidStartTime;
	private Date ValidEndTime;
	private Date RegisterTime;
	/**
	 * Defaults to false, so a bean made by either constructor is disabled until setEnabled(true)
	 * is called.
	 */
	private boolean Enabled;
	
	
	public CardInfoBean() {
	}
	
	

	/**
	 * Sets only the name and card ID; PersonnelID stays 0, the byte codes stay 0, and every date
	 * stays null.
	 */
	public CardInfoBean(String personnelName,int cardID) {
		this.PersonnelName = personnelName;
		this.CardID = cardID;
	}
	public int getCardID() {
		return CardID;
	}
	public void setCardID(int cardID) {
		CardID = cardID;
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
	public byte getCertificateType() {
		return CertificateType;
	}
	public void setCertificateType(byte certificateType) {
		CertificateType = certificateType;
	}
	public String getCertificateCardNo() {
		return CertificateCardNo;
	}
	public void setCertificateCardNo(String certificateCardNo) {
		CertificateCardNo = certificateCardNo;
	}
	public byte getCardTypeID() {
		return CardTypeID;
	}
	public void setCardTypeID(byte cardTypeID) {
		CardTypeID = cardTypeID;
	}
	public byte getCardMediaTypeID() {
		return CardMediaTypeID;
	}
	public void setCardMediaTypeID(byte cardMediaTypeID) {
		CardMediaTypeID = cardMediaTypeID;
	}
	public String getCardSeriaNumber() {
		return CardSeriaNumber;
	}
	public void setCardSeriaNumber(String cardSeriaNumber) {
		CardSeriaNumber = cardSeriaNumber;
	}
	public Date getEntryDate() {
		return EntryDate;
	}
	public void setEntryDate(Date entryDate) {
		EntryDate = entryDate;
	}
	public Date getLeaveDate() {
		return LeaveDate;
	}
	public void setLeaveDate(Date leaveDate) {
		LeaveDate = leaveDate;
	}
	public Date getValidStartTime() {
		return ValidStartTime;
	}
	public void setValidStartTime(Date validStartTime) {
		ValidStartTime = validStartTime;
	}
	public Date getValidEndTime() {
		return ValidEndTime;
	}
	public void setValidEndTime(Date validEndTime) {
		ValidEndTime = validEndTime;
	}
	public Date getRegisterTime() {
		return RegisterTime;
	}
	public void setRegisterTime(Date registerTime) {
		RegisterTime = registerTime;
	}
	public boolean isEnabled() {
		return Enabled;
	}
	public void setEnabled(boolean enabled) {
		Enabled = enabled;
	}
	
	

}
