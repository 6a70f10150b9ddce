package com.branelix.staff.teacherapp.model;

/**
 * One received notification row. The detail screens pass the download URL both as content
 * (image and pdf lists read it) and as description (audio, video and text lists read it).
 */
public class MessageModel {
    private final String msgTitle, msgContent, msgReadStatus, msgDate, msgdescription;

    public MessageModel(String msgId, String msgTitle, String msgContent, String msgReadStatus, String msgDate, String unused, String msgdescription) {
        this.msgTitle = msgTitle;
        this.msgContent = msgContent;
        this.msgReadStatus = msgReadStatus;
        this.msgDate = msgDate;
        this.msgdescription = msgdescription;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    /** "1" when read. */
    public String getMsgReadStatus() {
        return msgReadStatus;
    }

    public String getMsgDate() {
        return msgDate;
    }

    public String getMsgdescription() {
        return msgdescription;
    }
}
