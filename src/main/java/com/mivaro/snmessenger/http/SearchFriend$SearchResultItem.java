package com.mivaro.snmessenger.http;

/**
 * One hit from SearchFriend. sex and friendStatus start at -1 and every string starts null.
 */
public class SearchFriend$SearchResultItem {
   final SearchFriend searchFriend;

   /**
    * SearchFriend.parseItem does not set mobileNumber, userName, status or localPhotoPath; they
    * stay null unless a caller sets them.
    */
   private String mobileNumber;

   private int sex;

   private String name;

   private String photo;

   private String userName;

   private String locality;

   private String jid;

   private String nickName;

   private String suningId;

   private String region;

   private String ctry;

   private String status;

   private String sign;

   private String localPhotoPath;

   /**
    * Holds one of the SearchFriend IS_* values, or -1 when no status was assigned.
    */
   private int friendStatus;

   public SearchFriend$SearchResultItem(SearchFriend searchFriend){
      this.searchFriend = searchFriend;
      mobileNumber = null;
      sex = -1;
      name = null;
      photo = null;
      userName = null;
      locality = null;
      jid = null;
      nickName = null;
      suningId = null;
      region = null;
      ctry = null;
      status = null;
      sign = null;
      localPhotoPath = null;
      friendStatus = -1;
   }

   public String getCtry(){
      return ctry;
   }

   public int getFriendStatus(){
      return friendStatus;
   }

   public String getJid(){
      return jid;
   }

   public String getLocalPhotoPath(){
      return localPhotoPath;
   }

   public String getLocality(){
      return locality;
   }

   public String getMobileNumber(){
      return mobileNumber;
   }

   public String getName(){
      return name;
   }

   public String getNickName(){
      return nickName;
   }

   public String getPhoto(){
      return photo;
   }

   public String getRegion(){
      return region;
   }

   public int getSex(){
      return sex;
   }

   public String getSign(){
      return sign;
   }

   public String getStatus(){
      return status;
   }

   public String getSuningId(){
      return suningId;
   }

   public String getUserName(){
      return userName;
   }

   public void setCtry(String ctry){
      this.ctry = ctry;
   }

   public void setFriendStatus(int friendStatus){
      this.friendStatus = friendStatus;
   }

   public void setJid(String jid){
      this.jid = jid;
   }

   public void setLocalPhotoPath(String localPhotoPath){
      this.localPhotoPath = localPhotoPath;
   }

   public void setLocality(String locality){
      this.locality = locality;
   }

   public void setMobileNumber(String mobileNumber){
      this.mobileNumber = mobileNumber;
   }

   public void setName(String name){
      this.name = name;
   }

   public void setNickName(String nickName){
      this.nickName = nickName;
   }

   public void setPhoto(String photo){
      this.photo = photo;
   }

   public void setRegion(String region){
      this.region = region;
   }

   public void setSex(int sex){
      this.sex = sex;
   }

   public void setSign(String sign){
      this.sign = sign;
   }

   public void setStatus(String status){
      this.status = status;
   }

   public void setSuningId(String suningId){
      this.suningId = suningId;
   }

   public void setUserName(String userName){
      this.userName = userName;
   }
}
