/*
 * Gathers the current user's profile and position and drives the friend-discovery requests.
 * locationFrds calls selfInfo to fill the profile and coordinate fields from the user database,
 * shared preferences and the Location object. It then passes them to the shake or nearby request
 * classes, tags each returned result as self, old friend, blacklisted or new, and moves old
 * friends to the front. locationAddress must have run earlier so that Location holds a fix;
 * otherwise selfInfo blanks the coordinates.
 */
package com.mivaro.snmessenger.friends;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.RemoteException;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.mivaro.imengine.IMConstants;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.http.GetNearByFriends;
import com.mivaro.snmessenger.http.GetNearByFriendsResult;
import com.mivaro.snmessenger.http.RemoveLocationInfo;
import com.mivaro.snmessenger.http.ShakeFriends;
import com.mivaro.snmessenger.http.ShakeFriendsStart;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LocationFriends {
	private String key;
	private String jid;
	private String name;
	private String sex;
	private String signature;
	private String location;
	private String photo;
	private String cardId;
	private String nickname;
	private String accountname;
	private UserItem userItem;
	private int uid;
	public static final int IS_MYSELF = 0;
	public static final int IS_NEW_FRIEND = 1;
	public static final int IS_OLD_FRIEND = 2;
	public static final int IS_BLACKLIST_FRIEND = 3;
	public static final int IS_REMOVE_SUC = 1;
    public static final int IS_REMOVE_FAIL = 2; 
	private String latitude;
	private String lontitude;
	private static final String tag = "LocationFriends";
	private ArrayList<FrdsResult> mLoactionResultList = null;
	private LocationClient locationClient = null;
	private Location locationAdd = null;
	/**
	 * Held weakly so this object does not keep the Context alive; get() may return null once the
	 * Context is collected.
	 */
	private final WeakReference<Context> mcontext;
	/**
	 * Passed to GetNearByFriendsResult; it stays 0 when the one-argument constructor is used.
	 */
	private int mtype;
	
	public LocationFriends(Context context, int type){
		this(context);
		mtype = type;
	}

	public LocationFriends(Context context) {
		mcontext = new WeakReference<Context>(context);
		// Created once per instance, so the fix that locationAddress requests is the one selfInfo
		// reads later.
		locationClient = new LocationClient(context);
		locationAdd = new Location(locationClient);
	}

	/**
	 * 设置用户信息
	 */
	private void selfInfo(boolean lbsFlag, boolean verifyFlag) throws RemoteException {
		SharedPreferences userInfo = SnApp.getAppContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		key = SnApp.getApplication().getXmppConnection().getIMServerPwd();
		uid = UserUtils.currentUserID();
	    // userItem is used right away, so if this returns null the next line throws, and both
	    // callers catch and log the exception.
	    userItem = OperationUser.getOperationUserInstance(SnApp.getAppContext()).getUserDetailInfoByUID(uid);
	    nickname = userItem.getNickName();
        accountname = userInfo.getString("userName", null);
        /**
         * 昵称有值，取昵称，没有取账号名称
         */
        if (TextUtils.isEmpty(nickname)) {
            name = accountname;
        } else {
            name = nickname;
        }
        sex = new StringBuilder(String.valueOf(userItem.getSex())).toString();
        signature = userItem.getSignature(); // 个性签名
        jid = userItem.getJid();
        photo = userItem.getRemotePhotoPath();
        LogX.d(tag, "photo ============= " + photo);
        // Real coordinates are used only when lbsFlag is set and the server type is PRD; every
        // other case, including isRemove's call with lbsFlag false, gets jittered values from
        // debugValue.
        if (lbsFlag && IMConstants.ServerType.PRD == SnApp.SERVER_TYPE) {
            double lat = locationAdd.getLatitude();
            double lon = locationAdd.getLontitude();
            latitude = String.valueOf(lat);
            lontitude = String.valueOf(lon);
            // A fix counts as missing when latitude is below 1 or longitude below 10, as with the
            // untouched 0.0/0.0 of a Location that has had no callback. Both strings are then
            // cleared, so location becomes "_".
            if (latitude == null || lontitude == null || (lat< 1 ||  lon<10)) {
            	if(verifyFlag){
            		// Toast needs a Looper on the calling thread, so this worker thread prepares
            		// one before showing the message.
            		new Thread(new Runnable() {
		    			@Override
		    			public void run() {
		    				Looper.prepare();
		    				 Toast.makeText(SnApp.getAppContext(), "位置信息获取失败", Toast.LENGTH_LONG).show();
		    	    		 Looper.myLooper().quit();
		    			}
		    		}).start();
            	}
	             latitude = "";
	             lontitude = "";
            }
        } else {
            latitude = String.valueOf(debugValue(32.0));
            lontitude = String.valueOf(debugValue(119.0));
        }
        
        // Longitude comes first here, the reverse of the order in Location.info.
        location = lontitude + "_" + latitude;
        LogX.d(tag, "BAIDU location ============= " + location);
	}
	
	private double debugValue(double value) {
        // Adds up to 0.0098 of clock-based jitter: a millisecond remainder of 42 modulo 99 turns
        // 32.0 into about 32.0042.
        double debugV = value + System.currentTimeMillis() % 99 * 0.0001;
        return debugV;
    }
	
	private void setFriendStatus(ArrayList<FrdsResult> listResult){
		for (FrdsResult result : listResult) {
            // The checks run in a fixed order: self first, then old friend, which wins over
            // blacklist. Each check queries the database once per result.
            if (isMyself(result)) {
                result.setFriendstatus(LocationFriends.IS_MYSELF);
            } else if (isOldFriend(result)) {
                result.setFriendstatus(LocationFriends.IS_OLD_FRIEND);
            } else if (isBlacklistFriend(result)) {
                result.setFriendstatus(LocationFriends.IS_BLACKLIST_FRIEND);
            } else {
                result.setFriendstatus(LocationFriends.IS_NEW_FRIEND);
            }
        }
	}
	
	/**
	 * Reports the outcome with IS_REMOVE_SUC or IS_REMOVE_FAIL; if selfInfo or the request throws,
	 * the exception is only logged and no message is sent.
	 */
	public void isRemove(Handler handler) {
        RemoveLocationInfo removeLoc = new RemoveLocationInfo();
		try {
			selfInfo(false, false);//设置用户信息不添加经纬度坐标和验证位置获取结果
			if(removeLoc.removeLocInfo()){
				handler.sendEmptyMessage(IS_REMOVE_SUC);
			}else{
				handler.sendEmptyMessage(IS_REMOVE_FAIL);
			}
		} catch (Exception e) {
			LogX.d(tag, e.toString());
		}
	}

    /**
     * 发现好友
     * 
     * @param clickAction
     * @return
     */
    public ArrayList<FrdsResult> locationFrds(ShakeFrdsActivity.Action clickAction) {
        try {
        	// When the user is not logged in, null is returned at once; failures further on fall
        	// through to the reordering below instead.
        	if (SnApp.getApplication().isLoginOK()) { 
	             if (ShakeFrdsActivity.Action.SHAKE == clickAction) { // 摇一摇
	                 // This first selfInfo call shows no failure toast; selfInfo runs again with
	                 // verifyFlag set only after the start request succeeds, so the user is warned
	                 // about a missing fix at most once per search.
	                 selfInfo(true, false); // 设置用户信息并且添加经纬度坐标和不验证位置获取结果
	                 ShakeFriendsStart shakeStart = new ShakeFriendsStart(location);
	                 Boolean sucStartFlag = shakeStart.shakeFriendsStart();
	                 // If the start request fails, no result request is made, and the list field
	                 // keeps whatever it held before.
	                 if(sucStartFlag){//如果摇一摇出错不再重新请求
	                	 selfInfo(true, true); // 设置用户信息并且添加经纬度坐标和验证位置获取结果
	                	 ShakeFriends shake = new ShakeFriends();
	 	                 mLoactionResultList = shake.shakeFriends();
	                     setFriendStatus(mLoactionResultList);
	                 }
	                 
	                 
	             }
	             if (ShakeFrdsActivity.Action.LBS == clickAction) { // 发现好友
	                 selfInfo(true, false); // 设置用户信息并且添加经纬度坐标和不验证位置获取结果
	                 GetNearByFriends lbsFrds = new GetNearByFriends(lontitude, latitude);
	                 Boolean sucStartFlag = lbsFrds.getNearByFriends();
	                 if(sucStartFlag){//如果发现好友出错不再重新请求
		                 selfInfo(true, true); // 设置用户信息并且添加经纬度坐标和验证位置获取结果
		                 GetNearByFriendsResult result = new GetNearByFriendsResult(mtype);
		                 mLoactionResultList = result.getNearByFriendsResult();
		                 setFriendStatus(mLoactionResultList);
	                 }
	             }
        	}else{
        		 return null;
        	}
        } catch (NumberFormatException e) {
            LogX.e(tag, e.toString());
        } catch (Exception e) {
        	// The engine's RemoteException, and the InterruptedException ShakeFriendsStart rethrows unchecked.
        	LogX.e(tag, e.toString());
		}
        // Rebuilds the list with old friends first and then every other result, each group in its
        // original order; for example, [new A, old B, self C, old D] becomes [B, D, A, C].
        if (mLoactionResultList != null) {
            ArrayList<FrdsResult> listOldFrd = new ArrayList<FrdsResult>();
            for (FrdsResult result : mLoactionResultList) {
                if (LocationFriends.IS_OLD_FRIEND == result.getFriendstatus()) {
                	// Looks up the result's jid as given, unlike isOldFriend, which passed it
                	// through rightJid, and uses the uid stored by the last selfInfo call.
                	FriendItem item = OperationFriends.getDetailedFriendsInfoByJID(mcontext.get(), getUid(),
                	    		result.getJid());
                    if (null != item) {
                		String remark = item.getRemark();
                		if (!TextUtils.isEmpty(remark)) {
                			// A non-empty remark from the local friend record replaces the
                			// server-supplied name for display.
                			result.setName(remark);
                		}
                	}
                    listOldFrd.add(result);
                }
            }
            for (FrdsResult result : mLoactionResultList) {
                if (LocationFriends.IS_OLD_FRIEND != result.getFriendstatus()) {
                    listOldFrd.add(result);
                }
            }
            mLoactionResultList = listOldFrd;
        }
        return mLoactionResultList;
    }
	
	
	/**
	 * 好友是否为本人
	 * 
	 * @param result
	 * @return
	 */
	public boolean isMyself(FrdsResult result) {
	    OperationUser operUser = OperationUser.getOperationUserInstance(SnApp.getAppContext());
		String myJid = operUser.getCurrentUserJID();
		// Both jids pass through rightJid before the comparison; TextUtils.equals treats two nulls
		// as equal.
		return TextUtils.equals(FriendUtils.rightJid(myJid),
				FriendUtils.rightJid(result.getJid()));
	}

	/**
	 * 是已有好友
	 * @param result
	 * @return
	 */
	public boolean isOldFriend(FrdsResult result) {
	    int myID = FriendUtils.currentUserID();
	    FriendItem item = OperationFriends.getDetailedFriendsInfoByJID(SnApp
                .getAppContext(), myID, FriendUtils.rightJid(result.getJid()));
        // Only a local friend record with status 0 counts; a missing record or any other status is
        // not an old friend.
        if(null != item && item.getStatus() == 0)
        {
            return true;
        }
        return false;
	}

	/**
	 * 黑名单好友
	 * 
	 * @param result
	 * @return
	 */
	public boolean isBlacklistFriend(FrdsResult result) {
	    int myID = FriendUtils.currentUserID();
	    FriendItem item = OperationFriends.getDetailedFriendsInfoByJID(SnApp
                .getAppContext(), myID, FriendUtils.rightJid(result.getJid()));
		// Only status 2 counts as blacklisted; a missing record returns false.
		if(null != item && item.getStatus() == 2){
		    return true;
		}
		return false;
	}

	/**
	 * 发起定位
	 */
	public void locationAddress() {
		locationAdd.locationAddress();
	}

	public String getKey() {
		return key;
	}

	public String getJid() {
		return jid;
	}

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public String getSignature() {
		return signature;
	}

	public String getLocation() {
		return location;
	}

	public String getPhoto() {
		return photo;
	}

	public String getCardId() {
		return cardId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAccountname() {
		return accountname;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLontitude() {
		return lontitude;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLontitude(String lontitude) {
		this.lontitude = lontitude;
	}

}
