/*
 * Holds one user's profile as a plain mutable bean: every field is private, and each getter and
 * setter pair just returns or stores the value with no check, conversion or synchronization. Two
 * fields start outside their constants. sex starts at 2, which is neither FEMALE 0 nor MALE 1, and
 * isAddFriendNeedVerify starts at -1, which is neither FALSE 0 nor TRUE 1, so callers can tell an
 * unset value from a real one. The other int fields start at 0 and the String fields at null.
 */
package com.mivaro.snmessenger.model;

/**
 * With no constructor declared, the default one is used and the fields are filled through setters.
 * No setter reads or changes another field, so the order of setter calls has no effect on the
 * result.
 */
public class UserItem {
    // 系统字段
    private String jid;

    // 自动注册帐号
    private int uId;

    // openFire密码
    private String openfirePwd;

    // 登陆密码
    private String password;

    // 昵称
    private String nickName;

    // 个性签名
    private String signature;

    // 性别 取值：1：男 0：女
    private int sex = 2;
    

    // 是否当前登录用户
    private int currentUser;

    // 是否需要验证加好友
    private int isAddFriendNeedVerify = -1;
    
    // 员工号
    private int companyNumber;

    // 手机号码
    private String mUserMobile;

    // 绑定的手机号码
    private String bindingPhone;

    // 身份证号
    private String cardId;

    // QQ号
    private String qq;

    //地址信息
    private String area;

    //通讯录联系人使用，工作地点
    private String mCompanyWorkPlace;

    //通讯录联系人使用，直属领导
    private String mUserLeader;

    //通讯录联系人使用，直属领导jid
    private String mUserLeaderJid;

    //通讯录联系人使用，座机
    private String mCompanyExtension;

    //通讯录联系人使用，手机
    private String mCompanyMobile;

    //通讯录联系人使用，部门
    private String mCompanyDepartment;

    //通讯录联系人使用，职位
    private String mCompanyDuty;

    //通讯录联系人使用，公司邮箱
    private String mCompanyEmail;

    //绑定的邮箱
    private String email;

    // 本地头像路径
    private String localPhotoPath;

    // 远程头像路径
    private String remotePhotoPath;

    // 登录名
    private String loginName;
    
    // 0女 1男
    public static final int FEMALE = 0;

    // 0女 1男
    public static final int MALE = 1;
    
    // 0false 1true
    public static final int FALSE = 0;

    // 0false 1true
    public static final int TRUE = 1;
    
    /**
     * 地址信息
     * 
     * @return
     */
    public String getArea() {
        return area;
    }

    /**
     * 绑定的手机号
     * 
     * @return
     */
    public String getBindingPhoneNumber() {
        // Reads the bindingPhone field, the same value that setBindingPhoneNumber writes; it is
        // kept apart from mUserMobile and mCompanyMobile.
        return bindingPhone;
    }

    /**
     * 身份证号码
     * 
     * @return
     */
    public String getCardID() {
        return cardId;
    }

    /**
     * 部门
     * 
     * @return
     */
    public String getCompanyDepartment() {
        return mCompanyDepartment;
    }

    /**
     * 职位
     * 
     * @return
     */
    public String getCompanyDuty() {
        return mCompanyDuty;
    }

    /**
     * 公司邮箱
     * 
     * @return
     */
    public String getCompanyEmail() {
        return mCompanyEmail;
    }

    /**
     * 分机号
     * 
     * @return
     */
    public String getCompanyExtension() {
        return mCompanyExtension;
    }

    /**
     * 手机号
     * 
     * @return
     */
    public String getCompanyMobile() {
        return mCompanyMobile;
    }

    /**
     * 员工号码
     * 
     * @return
     */
    public int getCompanyNumber() {
        // Kept as an int, so 0 is both the default and a value a setter may store; a reader cannot
        // tell the two apart.
        return companyNumber;
    }

    /**
     * 工作地点
     * 
     * @return
     */
    public String getCompanyWorkPlace() {
        return mCompanyWorkPlace;
    }

    /**
     * 是否当前登录用户
     * 
     * @return
     */
    public int getCurrentUser() {
        // Starts at 0, equal to FALSE, so an object on which setCurrentUser was never called reads
        // as not the current user.
        return currentUser;
    }

    /**
     * 电子邮件
     * 
     * @return
     */
    public String getEmail() {
        return email;
    }

    /**
     * 好友id
     * 
     * @return
     */
    public String getJid() {
        return jid;
    }

    /**
     * 本地头像路径
     * 
     * @return
     */
    public String getLocalPhotoPath() {
        return localPhotoPath;
    }

    /**
     * 登录名
     * 
     * @return
     */
    public String getLoginName() {
        return loginName;
    }

    /**
     * 获取昵称
     * 
     * @return
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * 自动注册账号密码
     * 
     * @return
     */
    public String getOpenfirePwd() {
        return openfirePwd;
    }

    /**
     * 密码
     * 
     * @return
     */
    public String getPassword() {
        return password;
    }

    /**
     * QQ
     * 
     * @return
     */
    public String getQq() {
        return qq;
    }

    /**
     * @return 返回 remotePhotoPath
     */
    public String getRemotePhotoPath() {
        return remotePhotoPath;
    }

    /**
     * 性别 取值：1：男 0：女
     * 
     * @return
     */
    public int getSex() {
        // Returns 2 until setSex is called, and 2 matches neither FEMALE nor MALE, so a caller
        // that tests only for 0 and 1 has to handle this third value.
        return sex;
    }

    /**
     * 个性签名
     * 
     * @return
     */
    public String getSignature() {
        return signature;
    }

    /**
     * 直属领导
     * 
     * @return
     */
    public String getUserLeader() {
        return mUserLeader;
    }

    /**
     * 直属领导
     * 
     * @return
     */
    public String getUserLeaderJid() {
        // Returns the leader's jid, which is kept in its own field apart from the name returned by
        // getUserLeader; the two change independently, so calling only one setter leaves the other
        // value as it was.
        return mUserLeaderJid;
    }

    /**
     * 手机号码
     * 
     * @return
     */
    public String getUserMobile() {
        return mUserMobile;
    }

    /**
     * 自动注册帐号
     * 
     * @return
     */
    public int getuId() {
        // Returns 0 until setuId runs.
        return uId;
    }

    /**
     * 地址信息
     */
    public void setArea(String area) {
        this.area = area;
    }

    /**
     * 绑定的手机号
     */
    public void setBindingPhoneNumber(String bindingPhone) {
        this.bindingPhone = bindingPhone;
    }

    /**
     * 身份证号码
     */
    public void setCardID(String cardId) {
        this.cardId = cardId;
    }

    /**
     * 部门
     */
    public void setCompanyDepartment(String Department) {
        this.mCompanyDepartment = Department;
    }

    /**
     * 职位
     */
    public void setCompanyDuty(String companyDuty) {
        this.mCompanyDuty = companyDuty;
    }

    /**
     * 公司邮箱
     */
    public void setCompanyEmail(String companyEmail) {
        this.mCompanyEmail = companyEmail;
    }

    /**
     * 分机号
     */
    public void setCompanyExtension(String companyExtension) {
        this.mCompanyExtension = companyExtension;
    }

    /**
     * 手机号
     */
    public void setCompanyMobile(String companyMobile) {
        this.mCompanyMobile = companyMobile;
    }

    /**
     * 员工号码
     */
    public void setCompanyNumber(int companyNumber) {
        this.companyNumber = companyNumber;
    }

    /**
     * 工作地点
     */
    public void setCompanyWorkPlace(String companyWorkPlace) {
        this.mCompanyWorkPlace = companyWorkPlace;
    }

    /**
     * 是否当前登录用户
     */
    public void setCurrentUser(int currentUser) {
        // Stores any int; only 0 and 1 match the FALSE and TRUE constants.
        this.currentUser = currentUser;
    }

    /**
     * 电子邮件
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * 是否需要验证加好友
     * @param isAddFriendNeedVerify
     */
    public void setIsAddFriendNeedVerify(int isAddFriendNeedVerify){
        // Accepts any int with no range check; passing -1 puts the object back into the unset
        // state.
        this.isAddFriendNeedVerify = isAddFriendNeedVerify;
    }
    
    /**
     * 是否需要验证加好友
     * @return
     */
    public int getIsAddFriendNeedVerify(){
        // Returns -1 until the setter runs, so three states are possible: -1 unset, FALSE 0 and
        // TRUE 1.
        return isAddFriendNeedVerify;
    }
    
    /**
     * 好友id
     * 
     * @param jid
     */
    public void setJid(String jid) {
        this.jid = jid;
    }

    /**
     * 本地头像路径
     */
    public void setLocalPhotoPath(String localPhotoPath) {
        this.localPhotoPath = localPhotoPath;
    }

    /**
     * 登录名
     */
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * 设置昵称
     * 
     * @param nickName
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * 自动注册账号密码
     * 
     * @param openfirePwd
     */
    public void setOpenfirePwd(String openfirePwd) {
        this.openfirePwd = openfirePwd;
    }

    /**
     * 密码
     * 
     * @param password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * QQ
     * 
     * @param qq
     */
    public void setQq(String qq) {
        this.qq = qq;
    }

    /**
     * @param remotePhotoPath
     *            要设置的 remotePhotoPath
     */
    public void setRemotePhotoPath(String remotePhotoPath) {
        this.remotePhotoPath = remotePhotoPath;
    }

    /**
     * 性别 取值：1：男 0：女
     * 
     * @param sex
     */
    public void setSex(int sex) {
        // Stores any int as given; nothing limits it to FEMALE or MALE, and setting 2 returns the
        // object to its unset default.
        this.sex = sex;
    }

    /**
     * 个性签名
     * 
     * @param signature
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * 直属领导
     */
    public void setUserLeader(String userLeader) {
        this.mUserLeader = userLeader;
    }

    /**
     * 直属领导
     */
    public void setUserLeaderJid(String userLeaderJid) {
        this.mUserLeaderJid = userLeaderJid;
    }

    /**
     * 手机号码
     */
    public void setUserMobile(String userMobile) {
        this.mUserMobile = userMobile;
    }

    /**
     * 自动注册帐号
     * 
     * @param uId
     */
    public void setuId(int uId) {
        this.uId = uId;
    }

}
