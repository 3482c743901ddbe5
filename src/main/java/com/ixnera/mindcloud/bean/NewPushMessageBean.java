/*
 * Holds one pushed message: its numeric type, its title, a user message ID, its source and the
 * source's room number, and the time it occurred as text. There is only the implicit no-argument
 * constructor, so every field stays null or 0 until a setter runs. toString prints all six fields.
 */
package com.ixnera.mindcloud.bean;

public class NewPushMessageBean {
    private int MsgType;
    private String MsgTitle;
    /**
     * An int that reads 0 until it is set.
     */
    private int UserMessageID;
    private String MsgSource;
    private String MsgSourceRoomNumber;
    /**
     * Kept as a string; no parsing happens here.
     */
    private String OccurTime;

    public int getMsgType() {
        return MsgType;
    }

    public void setMsgType(int msgType) {
        MsgType = msgType;
    }

    public String getMsgTitle() {
        return MsgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        MsgTitle = msgTitle;
    }

    public int getUserMessageID() {
        return UserMessageID;
    }

    public void setUserMessageID(int userMessageID) {
        UserMessageID = userMessageID;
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

    public String getOccurTime() {
        return OccurTime;
    }

    public void setOccurTime(String occurTime) {
        OccurTime = occurTime;
    }

    @Override
    public String toString() {
        return "NewPushMessageBean [MsgType=" + MsgType + ", MsgTitle=" + MsgTitle + ", UserMessageID=" + UserMessageID
                + ", MsgSource=" + MsgSource + ", MsgSourceRoomNumber=" + MsgSourceRoomNumber + ", OccurTime="
                + OccurTime + "]";
    }
}
