/*
 * Holds one meeting notice: its id, creation time in epoch milliseconds, title, body and author,
 * each readable and replaceable through a getter and setter.
 */
package com.mivaro.snmessenger.meetingInfo;

public class MeetingPublish {
    
    private String nid = null;
    /**
     * Epoch milliseconds, turned into display text by MeetingPublishAdapter.millsToDate.
     */
    private long time;
    private String pbTitle = null;
    private String pbContent = null;
    private String pbWriter = null;
    
    public MeetingPublish(String nid, long gmtCreate, String title, String content, String writer) {
        this.nid = nid;
        this.time = gmtCreate;
        this.pbTitle = title;
        this.pbContent = content;
        this.pbWriter = writer;
    }
    
    public String getNid() {
        return nid;
    }
    
    public void setNid(String nid) {
        this.nid = nid;
    }
    
    public long getTime() {
        return time;
    }
    
    public void setTime(long time) {
        this.time = time;
    }
    
    public String getPbTitle() {
        return pbTitle;
    }
    
    public void setPbTitle(String pbTitle) {
        this.pbTitle = pbTitle;
    }
    
    public String getPbContent() {
        return pbContent;
    }
    
    public void setPbContent(String pbContent) {
        this.pbContent = pbContent;
    }
    
    public String getPbWriter() {
        return pbWriter;
    }
    
    public void setPbWriter(String pbWriter) {
        this.pbWriter = pbWriter;
    }
}
