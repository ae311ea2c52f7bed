package com.zoho.livechat.android.models;

/**
 * A conversation as stored on the device.
 * <p>
 * convID is its local key (the acknowledgement key), chid the local chat id ("temp_chid" before the
 * chat exists), visitorid the chat service's conversation id and rchatid its chat id there.
 * Status: 1 waiting for an operator, 2 connected, 3 and 4 ended, 5 waiting with the form, 6 a
 * triggered chat, 7 a proactive chat. Times are in milliseconds.
 * <p>
 * Written in Java so that Kotlin callers may use both the getter and the property forms, for
 * example isTriggeredChat() and isTriggeredChat. Its strings are left unannotated, so Kotlin may
 * read them as nullable or not.
 */
public class SalesIQChat {
    private long pkid;
    private String convID;
    private String chid;
    private String visitorid;
    private String rchatid;
    private String visitid;
    private int status;
    private String deptid;
    private String departmentName;
    private String question;
    private String draft;
    private String attenderName;
    private String attenderid;
    private String attenderEmail;
    private String attenderImgkey;
    private boolean botAttender;
    private boolean triggeredChat;
    private long time;
    private long lastmsgtime;
    private int queuePosition;
    private long queueStartTime;
    /** The expected wait for each place in the queue, in seconds. */
    private int queueEndTime;
    private long timerStartTime;
    /** The length of the end-chat timer, in seconds. */
    private int timerEndTime;
    private long waitingTimerStartTime;
    private boolean topSyncCompleted;

    public SalesIQChat(String convID, String chid, String visitorid, long time, int status) {
        this.convID = convID;
        this.chid = chid;
        this.visitorid = visitorid;
        this.time = time;
        this.lastmsgtime = time;
        this.status = status;
    }

    /** True when the chat's place in the operators' queue is known. */
    public boolean canShowQueue() {
        return queuePosition > 0;
    }

    /** True when the queue banner is shown: the place is known and the chat still waits. */
    public boolean canShowQueueLayout() {
        return canShowQueue() && (status == 1 || status == 5);
    }

    public long getPkid() {
        return pkid;
    }

    public void setPkid(long pkid) {
        this.pkid = pkid;
    }

    public String getConvID() {
        return convID;
    }

    public void setConvID(String convID) {
        this.convID = convID;
    }

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getVisitorid() {
        return visitorid;
    }

    public void setVisitorid(String visitorid) {
        this.visitorid = visitorid;
    }

    public String getRchatid() {
        return rchatid;
    }

    public void setRchatid(String rchatid) {
        this.rchatid = rchatid;
    }

    public String getVisitid() {
        return visitid;
    }

    public void setVisitid(String visitid) {
        this.visitid = visitid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeptid() {
        return deptid;
    }

    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getAttenderName() {
        return attenderName;
    }

    public void setAttenderName(String attenderName) {
        this.attenderName = attenderName;
    }

    public String getAttenderid() {
        return attenderid;
    }

    public void setAttenderid(String attenderid) {
        this.attenderid = attenderid;
    }

    public String getAttenderEmail() {
        return attenderEmail;
    }

    public void setAttenderEmail(String attenderEmail) {
        this.attenderEmail = attenderEmail;
    }

    public String getAttenderImgkey() {
        return attenderImgkey;
    }

    public void setAttenderImgkey(String attenderImgkey) {
        this.attenderImgkey = attenderImgkey;
    }

    public boolean isBotAttender() {
        return botAttender;
    }

    public void setBotAttender(boolean botAttender) {
        this.botAttender = botAttender;
    }

    public boolean isTriggeredChat() {
        return triggeredChat;
    }

    public void setTriggeredChat(boolean triggeredChat) {
        this.triggeredChat = triggeredChat;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getLastmsgtime() {
        return lastmsgtime;
    }

    public void setLastmsgtime(long lastmsgtime) {
        this.lastmsgtime = lastmsgtime;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    public void setQueuePosition(int queuePosition) {
        this.queuePosition = queuePosition;
    }

    public long getQueueStartTime() {
        return queueStartTime;
    }

    public void setQueueStartTime(long queueStartTime) {
        this.queueStartTime = queueStartTime;
    }

    public int getQueueEndTime() {
        return queueEndTime;
    }

    public void setQueueEndTime(int queueEndTime) {
        this.queueEndTime = queueEndTime;
    }

    public long getTimerStartTime() {
        return timerStartTime;
    }

    public void setTimerStartTime(long timerStartTime) {
        this.timerStartTime = timerStartTime;
    }

    public int getTimerEndTime() {
        return timerEndTime;
    }

    public void setTimerEndTime(int timerEndTime) {
        this.timerEndTime = timerEndTime;
    }

    public long getWaitingTimerStartTime() {
        return waitingTimerStartTime;
    }

    public void setWaitingTimerStartTime(long waitingTimerStartTime) {
        this.waitingTimerStartTime = waitingTimerStartTime;
    }

    public boolean isTopSyncCompleted() {
        return topSyncCompleted;
    }

    public void setTopSyncCompleted(boolean topSyncCompleted) {
        this.topSyncCompleted = topSyncCompleted;
    }
}
