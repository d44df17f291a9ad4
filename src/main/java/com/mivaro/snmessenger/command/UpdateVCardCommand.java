/*
 * Refreshes one user's vCard from the server and stores it locally. operate fetches the profile,
 * replaces jid with the JID the profile returns, and stops if that JID is empty. If the JID is the
 * logged-in user, updateMyVcard rewrites the user's own row and photo, then UPDATE_MY_SELF_INFO is
 * broadcast. In every non-empty case the profile is also converted into a friend row, its photo is
 * synced, and the row is saved under the inherited mUid. Intents are sent when the photo changes
 * or when the friend is not an employee.
 */
package com.mivaro.snmessenger.command;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.mivaro.imengine.entity.UserInfo;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.iq.vcard.GetVCard;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;

import java.io.File;

public class UpdateVCardCommand extends FriendCommand {
    /**
     * Set by operate and read by updateMyVcard, so updateMyVcard must run only after a non-null
     * fetch.
     */
    private EmployeeData employeeData;
    /**
     * Starts as the requested JID and is overwritten by the JID in the fetched profile.
     */
    private String jid;

    public UpdateVCardCommand(String pjid) {
        jid = pjid;
        TAG = "UpdateVCardCommand";
    }

    private void setFriendItem(UserInfo emp, FriendItem frdItem) {
        frdItem.setRemotePhotoPath(null);
        frdItem.setLocalPhotoPath(null);
        // Paths are cleared first so the item carries only what syncFriendPhoto sets. A positive
        // return updates the members table with those paths and broadcasts MSG_PHOTO_CHANGES for
        // this JID.
        int count = FriendUtils.syncFriendPhoto(frdItem, emp.iSSysPhoto(), emp.getPhotoUrl());
        if (count > 0) {
            OperationMembers.getOperationMembersInstance(SnApp.getAppContext())
                    .updateMemberPhotoPath(frdItem.getFriendJID(), frdItem.getRemotePhotoPath(),
                            frdItem.getLocalPhotoPath());
            Intent intent = new Intent();
            intent.setAction("com.mivaro.saas.snmessenger.intent.action.MSG_PHOTO_CHANGES");
            intent.putExtra("com.mivaro.saas.extra.JID", frdItem.getFriendJID());
            SnApp.getAppContext().sendBroadcast(intent);
        }
    }

    private void updateInfo(FriendItem frdItem) {
        // The friend row is written before the employee check, so it is saved whether or not the
        // broadcast follows.
        OperationFriends.updateFriend(SnApp.getAppContext(), mUid, frdItem);
        /** 员工被移除企业，发送广播通知 */
        if (!frdItem.isEmployee()) {
            Intent intent = new Intent();
            intent.setAction("com.mivaro.saas.snmessenger.intent.action.MSG_EMPLOYEE_FIRED");
            intent.putExtra("com.mivaro.saas.extra.JID", frdItem.getFriendJID());
            SnApp.getAppContext().sendBroadcast(intent);
        }
    }

    private void updateMyVcard() {
        OperationUser db = OperationUser.getOperationUserInstance(SnApp.getAppContext());
        // nickName与userName相同时，清空nickName
        if (TextUtils.equals(employeeData.getNickName(), employeeData.getUserName())) {
            employeeData.setNickName("");
        }
        // Snapshot taken before saveUserLoginInfo. The photo check below compares the server URL
        // with the remote path stored before this save.
        UserItem userItemTemp = db.getUserDetailInfoByUID(db.getCurrentUserId());
        UserItem user = FriendUtils.userInfo2UserItem(employeeData, employeeData.getJid());
        LogX.d(TAG, "user info is: " + user);
        // Login name comes from the "userInfo" preferences key "userName" and is null when that
        // key is missing.
        user.setLoginName(SnApp.getAppContext()
                .getSharedPreferences("userInfo", Activity.MODE_PRIVATE).getString("userName", null));
        db.saveUserLoginInfo(user);

        LogX.d(TAG, "my photo updated?");
        // Re-read after the save to get the stored local photo path.
        UserItem userItem = db.getUserDetailInfoByUID(db.getCurrentUserId());
        if (userItem != null && employeeData.getPhotoUrl() != null) {
            if (LogX.isLoggable()) {
                LogX.d(TAG, "syncCurrentUserInfo: server photo = " + employeeData.getPhotoUrl());
                if (userItemTemp != null) {
                    LogX.d(TAG,
                            "syncCurrentUserInfo: local  photo = " + userItemTemp.getRemotePhotoPath());
                } else {
                    LogX.d(TAG, "syncCurrentUserInfo: local  photo = (null)");
                }
            }
            // Resync when there is no earlier row, when the server URL differs from the old remote
            // path, when the local file path is missing or its file is gone, or when the profile
            // uses the system photo. Example: same URL, existing file and no system photo gives no
            // resync.
            if (userItemTemp == null
                    || !TextUtils.equals(employeeData.getPhotoUrl(), userItemTemp.getRemotePhotoPath())
                    || userItem.getLocalPhotoPath() == null
                    || !new File(userItem.getLocalPhotoPath()).exists() || employeeData.iSSysPhoto()) {
                String userJid = employeeData.getJid();
                boolean withoutPic = employeeData.iSSysPhoto();
                String defaultPicPath = employeeData.getPhotoUrl();
                // The profile JID passes through FriendUtils.rightJid before the photo sync.
                FriendUtils.syncMyselfPhoto(db, FriendUtils.rightJid(userJid), withoutPic,
                        defaultPicPath);
            }
        }
    }

    @Override
    protected void operate() {
        employeeData = GetVCard.getUserDetail(jid);
        if (LogX.isLoggable()) {
            LogX.d(TAG, "OnEnterLocalUpdateVcardFriend");
        }
        if (employeeData != null) {
            jid = employeeData.getJid();
            if (TextUtils.isEmpty(jid)) {
                return;
            }
            try {
                OperationUser operationUserInstance = OperationUser.getOperationUserInstance(SnApp.getAppContext());
                String currentUserJID = operationUserInstance.getCurrentUserJID();
                // The current-user match does not return, so the user's own profile also continues
                // into the friend-row update below.
                if (jid.equals(currentUserJID)) {
                    // check myself
                    updateMyVcard();
                    Intent intent = new Intent(
                            "com.mivaro.saas.snmessenger.intent.action.UPDATE_MY_SELF_INFO");
                    SnApp.getAppContext().sendBroadcast(intent);
                }

                FriendItem frdItem = FriendUtils.employeeData2FriendItem(jid, employeeData);
                setFriendItem(employeeData, frdItem);
                updateInfo(frdItem);
                if (LogX.isLoggable()) {
                    LogX.d(TAG, "OnLocalUpdateVcardFriendSuccess");
                }
            } catch (Exception e) {
                LogX.e(TAG, "UpdateVCard error : " + e.toString());
            }
        }
    }

}
