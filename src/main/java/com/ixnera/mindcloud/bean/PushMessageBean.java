/*
 * Holds one pushed message record as mutable fields with getters and setters, and orders records
 * by UserMessageID through compareTo. A message can be built field by field through the setters,
 * sorted with Collections.sort or a sorted collection, and printed with toString for logging.
 * MsgID has a getter but no setter in this class, so it only carries a value if something assigns
 * the field outside these setters, such as Java deserialization of a stream that holds it.
 */
package com.ixnera.mindcloud.bean;

import java.io.Serializable;

public class PushMessageBean implements Serializable,Comparable<PushMessageBean> {
	/**
	 * Sort key used by compareTo; two messages with equal values here compare as 0.
	 */
	private int UserMessageID;//消息id
	private String MsgID;//消息id
	private String MsgCode;//消息编码
	private String MsgTitle;//消息标题
	private int MsgType;//消息类型
	private String MsgSource;//消息来源
	private String MsgSourceRoomNumber;
	private String MsgContent;//消息内容
	private String OccurTime;//发生时间
	private int ProcessState;//处理状态
	/**
	 * ProcessTime and HandleTime are separate string fields; no code here links them or checks
	 * their format.
	 */
	private String ProcessTime;
	private String HandleTime;
	
	public void setHandleTime(String handleTime) {
		HandleTime = handleTime;
	}
	
	public String getHandleTime() {
		return HandleTime;
	}
	
	public String getMsgID() {
		return MsgID;
	}
	private int HandlerType;//处理者类型
	private String Handler;//处理者
	private int OpenDoorResult;//开门结果
	private String PhotoURL;//人脸图像
	
	public int getUserMessageID() {
		return UserMessageID;
	}
	public void setUserMessageID(int userMessageID) {
		UserMessageID = userMessageID;
	}
	public String getMsgCode() {
		return MsgCode;
	}
	public void setMsgCode(String msgCode) {
		MsgCode = msgCode;
	}
	public String getMsgTitle() {
		return MsgTitle;
	}
	public void setMsgTitle(String msgTitle) {
		MsgTitle = msgTitle;
	}
	public int getMsgType() {
		return MsgType;
	}
	public void setMsgType(int msgType) {
		MsgType = msgType;
	}
	public String getMsgSource() {
		return MsgSource;
	}
	public void setMsgSource(String msgSource) {
		MsgSource = msgSource;
	}
	public String getMsgSourceRoomNumber() {
		return MsgSourceRoomNumber;
	}
	public void setMsgSourceRoomNumber(String msgSourceRoomNumber) {
		MsgSourceRoomNumber = msgSourceRoomNumber;
	}
	public String getMsgContent() {
		return MsgContent;
	}
	public void setMsgContent(String msgContent) {
		MsgContent = msgContent;
	}
	public String getOccurTime() {
		return OccurTime;
	}
	public void setOccurTime(String occurTime) {
		OccurTime = occurTime;
	}
	public int getProcessState() {
		return ProcessState;
	}
	public void setProcessState(int processState) {
		ProcessState = processState;
	}
	public String getProcessTime() {
		return ProcessTime;
	}
	public void setProcessTime(String processTime) {
		ProcessTime = processTime;
	}
	public int getHandlerType() {
		return HandlerType;
	}
	public void setHandlerType(int handlerType) {
		HandlerType = handlerType;
	}
	public String getHandler() {
		return Handler;
	}
	public void setHandler(String handler) {
		Handler = handler;
	}
	public int getOpenDoorResult() {
		return OpenDoorResult;
	}
	public void setOpenDoorResult(int openDoorResult) {
		OpenDoorResult = openDoorResult;
	}
	
	public String getPhotoURL() {
		return PhotoURL;
	}
	public void setPhotoURL(String photoURL) {
		PhotoURL = photoURL;
	}
	
	/**
	 * Lists most fields but leaves out MsgID and HandleTime, so those values never appear in log
	 * output built from this string.
	 */
	@Override
	public String toString() {
		return "PushMessageBean [UserMessageID=" + UserMessageID + ", MsgCode="
				+ MsgCode + ", MsgTitle=" + MsgTitle + ", MsgType=" + MsgType
				+ ", MsgSource=" + MsgSource + ", MsgSourceRoomNumber="
				+ MsgSourceRoomNumber + ", MsgContent=" + MsgContent
				+ ", OccurTime=" + OccurTime + ", ProcessState="
				+ ProcessState + ", ProcessTime=" + ProcessTime
				+ ", HandlerType=" + HandlerType + ", Handler=" + Handler
				+ ", OpenDoorResult=" + OpenDoorResult + ", PhotoURL="
				+ PhotoURL + "]";
	}
	
	/**
	 * Orders ascending by UserMessageID by subtracting the two ids: 5 against 9 gives -4, so the
	 * message with id 5 sorts first. equals is not overridden, so a TreeSet or TreeMap keyed on
	 * these beans treats two distinct messages with the same id as one entry.
	 */
	@Override
	public int compareTo(PushMessageBean another) {
		return getUserMessageID() - another.getUserMessageID();
	}
	
}
