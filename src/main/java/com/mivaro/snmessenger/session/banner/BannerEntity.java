/*
 * A plain mutable record for one banner ad, built from server detail responses and handed by
 * BannerService to OperationBanners for storage. Every field has a getter and a setter and nothing
 * is validated, so times, versions and flags hold whatever the caller supplies.
 */
package com.mivaro.snmessenger.session.banner;

public class BannerEntity {
    private String bannerId;        //横幅的id标识
    private String title;           //横幅的标题
    private long startTime;         //广告开始时间
    private long endTime;           //广告结束时间
    /**
     * BannerService compares this with the stored version for the same id and downloads the
     * picture again only when the two differ.
     */
    private long ver;               //广告版本
    private String pid;             //位置ID
    private String name;            //所属位置名称
    private String pic;             //广告图片url
    /**
     * In the shown flow BannerService fills this after downloading pic, and only entities that
     * have a path are stored.
     */
    private String localPath;       //广告图片本地存储路径
    private String url;             //广告点击跳转url
    private int openMode;           //打开方式
    private long positionVer;       //位置版本
    /**
     * BannerService removes the banner from the local database when this is 1, instead of updating
     * it.
     */
    private int opFlag;             //操作标识（1：删除）

    /**
     * The arguments follow the field order exactly; several neighbours share a type (strings,
     * longs), so swapping two of them still compiles.
     */
    public BannerEntity(String bannerId, String title, long startTime, long endTime, long ver, String pid, String name, String pic, String localPath, String url, int openMode, long positionVer, int opFlag) {
        this.bannerId = bannerId;
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.ver = ver;
        this.pid = pid;
        this.name = name;
        this.pic = pic;
        this.localPath = localPath;
        this.url = url;
        this.openMode = openMode;
        this.positionVer = positionVer;
        this.opFlag = opFlag;
    }

    public String getBannerId() {
        return bannerId;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getName() {
        return name;
    }

    public int getOpFlag() {
        return opFlag;
    }

    public int getOpenMode() {
        return openMode;
    }

    public String getPic() {
        return pic;
    }

    public String getPid() {
        return pid;
    }

    public long getPositionVer() {
        return positionVer;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getVer() {
        return ver;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpFlag(int opFlag) {
        this.opFlag = opFlag;
    }

    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPositionVer(long positionVer) {
        this.positionVer = positionVer;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVer(long ver) {
        this.ver = ver;
    }
}
