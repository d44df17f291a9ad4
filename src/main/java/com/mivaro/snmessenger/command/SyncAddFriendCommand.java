/*
 * Fetches a contact's profile by JID through GetVCard, converts it to a friend record and saves
 * that record in the current user's friends table. The record is given status 0, its photo is
 * synced, and then it is written. execute runs this work on an AsyncTask background thread.
 * addFriendToDb is package-visible and returns true only when conversion, photo sync and the
 * database write all finish without throwing.
 */
package com.mivaro.snmessenger.command;

import android.os.AsyncTask;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.iq.vcard.GetVCard;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;

public class SyncAddFriendCommand {
    private final String mJid;
    private final String TAG = "SyncAddFriendCommand";

    public SyncAddFriendCommand(String jid) {
        mJid = jid;
    }

    final boolean addFriendToDb() {
        boolean isSuccess = false;
        EmployeeData employeeData = GetVCard.getUserDetail(mJid);
        // A null profile skips the write and returns false. An exception during conversion, photo
        // sync or update is logged here and also gives false.
        if (employeeData != null) {
            try {
                FriendItem user = FriendUtils.employeeData2FriendItem(mJid,
                        employeeData);
                // Photo paths are cleared here, so any paths set by the conversion are dropped
                // before syncFriendPhoto gets the item.
                user.setStatus(0);
                user.setRemotePhotoPath(null);
                user.setLocalPhotoPath(null);
                FriendUtils.syncFriendPhoto(user, employeeData.iSSysPhoto(),
                        employeeData.getPhotoUrl());
                OperationFriends.updateFriend(SnApp.getAppContext(),
                        FriendUtils.currentUserID(), user);
                isSuccess = true;
            } catch (Exception e) {
                LogX.e(TAG, "error while add to db" + e.toString());
            }
        }
        return isSuccess;
    }

    public void execute() {
        // The task reads mJid from the enclosing object, not from params.
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                try {
                    // GetVCard.getUserDetail is called outside addFriendToDb's try block, so its
                    // exceptions arrive here and are logged only when LogX.isLoggable().
                    addFriendToDb();
                } catch (Exception e) {
                    if (LogX.isLoggable()) {
                        LogX.e(TAG, "error while add to db" + e.toString());
                    }
                }
                return null;
            }
        }.execute(mJid, null, null);
    }
}
