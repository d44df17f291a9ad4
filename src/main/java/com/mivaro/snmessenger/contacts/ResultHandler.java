/*
 * Receives the outcome of a delete-friend command on the thread whose Looper created it, and
 * updates the contact list. On success it shows a toast, sets the app-wide contacts-deleted flag,
 * removes the contact's JID from the group lists and member maps held by the adapter, adjusts
 * online counts and refreshes. On failure it only shows a toast. The adapter is held weakly, and
 * group and child positions are resolved against its lists when the message arrives.
 */
package com.mivaro.snmessenger.contacts;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.request.ContactGroupInfo;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.friends.FriendsStatus.OnlineStatus;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

class ResultHandler extends Handler {
    protected final WeakReference<ContactGroupExpandableAdapter> mActivity;
    private final int mGroupposition;
    private final int mChildrenposition;


    ResultHandler(ContactGroupExpandableAdapter mExAdapter, int groupposition, int childrenposition) {
        mActivity = new WeakReference<ContactGroupExpandableAdapter>(mExAdapter);
        this.mGroupposition = groupposition;
        this.mChildrenposition = childrenposition;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (LogX.isLoggable()) LogX.d("ResultHandler", "ResultHandler.handleMessage = " + msg.what);
        // If the adapter has been collected, the result is dropped.
        ContactGroupExpandableAdapter mAdapter = mActivity.get();
        if (mAdapter != null) {
            switch (msg.what) {
                // 删除好友成功
                case FriendUtils.MSG_DEL_OR_MODI_SUCCESS: {
                    String deletesuc = SnApp.getAppContext().getResources().getString(R.string.deletesuc);
                    SnApp.setHasContactsDelete(true);
                    Toast.makeText(SnApp.getAppContext(), deletesuc, Toast.LENGTH_SHORT).show();

                    ContactGroupInfo group = mAdapter.mGroups.get(mGroupposition);
                    String mGroupid = group.getGroupID();
                    HashMap<String, ContactsEntity> mHashMap = mAdapter.mMembers.get(mGroupid);
                    String name = group.getMemberJids().get(mChildrenposition);

                    // Index 0 is taken as the online group, whose members live under the ONLINE
                    // map key.
                    ContactGroupInfo onLineGroup = mAdapter.mGroups.get(0);
                    HashMap<String, ContactsEntity> mOnLineHashMap = mAdapter.mMembers.get("ONLINE");

                    // The entity is read before any removal, so its name and status are still
                    // available for logging and for the count checks below.
                    final ContactsEntity entity = mHashMap.get(name);
                    // Deleting from the online group removes the contact from every other group's
                    // JID list and from every member map. Each group that listed it loses one
                    // online, so a contact in groups A and B lowers both counts by one.
                    if (mGroupposition == 0) {
                        Iterator<ContactGroupInfo> lists = mAdapter.mGroups.iterator();
                        while (lists.hasNext()) {
                            ContactGroupInfo mHashGroup = lists.next();
                            String group_key = mHashGroup.getGroupID();
                            // The ONLINE group itself is skipped here; the shared step after the
                            // branch updates it once.
                            if (!group_key.equals("ONLINE")) {
                                if (mHashGroup.getMemberJids().contains(name)) {
                                    mHashGroup.getMemberJids().remove(name);
                                    mHashGroup.setmGroupOnline(mHashGroup.getmGroupOnline() - 1);
                                    if (LogX.isLoggable()) {
                                        LogX.d("ResultHandler", "删除当前在线联系人 ---> " + entity.getName() + "---组--->" + mHashGroup.getGroupName() + "---gid--->" + mHashGroup.getGroupID());
                                        LogX.d("ResultHandler", "---总人数--->" + mHashGroup.getGroupCount() + "---在线--->" + mHashGroup.getmGroupOnline());
                                    }
                                }
                            }
                        }

                        Iterator<Entry<String, HashMap<String, ContactsEntity>>> iterators = mAdapter.mMembers.entrySet().iterator();
                        while (iterators.hasNext()) {
                            Entry<String, HashMap<String, ContactsEntity>> mEntry = iterators.next();
                            String key = mEntry.getKey();
                            HashMap<String, ContactsEntity> hashMap = mEntry.getValue();
                            // This pass also clears the acted-on map, so the later removal there
                            // has no effect.
                            if (hashMap.containsKey(name)) {
                                if (LogX.isLoggable()) {
                                    LogX.d("ResultHandler", "删除所在分组里线联系人 ---> " + entity.getName() + "组--->" + key);
                                }
                                hashMap.remove(name);
                            }
                        }


                    } else {
                        // When deleting from another group, a contact not OFFLINE is also taken
                        // out of the online group's list, lowering its online count if it was
                        // listed there (5 becomes 4), and out of the ONLINE map.
                        if (entity.getOnline() != OnlineStatus.OFFLINE) {
                            if (onLineGroup.getMemberJids().contains(name)) {
                                onLineGroup.getMemberJids().remove(name);
                                onLineGroup.setmGroupOnline(onLineGroup.getmGroupOnline() - 1);
                            }
                            if (mOnLineHashMap.containsKey(name)) {
                                mOnLineHashMap.remove(name);
                            }

                        }
                    }
                    // Applies to both branches. The acted-on group loses the member, and its
                    // online count drops by one only for an online employee, as it was counted.
                    mHashMap.remove(name);
                    group.getMemberJids().remove(name);
                    // For example, deleting an online employee from a group showing 3/10 makes it
                    // show 2/10; the group's total count is not changed here.
                    if (mGroupposition == 0 || (entity.getOnline() != OnlineStatus.OFFLINE && entity.getIsEmployee())) {
                        group.setmGroupOnline(group.getmGroupOnline() - 1);
                    }

                    // One refresh after all edits redraws the groups and counts.
                    mAdapter.notifyDataSetChanged();

                }
                break;
                // 删除好友失败
                case FriendUtils.MSG_DEL_OR_MODI_FAILURE: {
                    // Failure leaves the lists untouched.
                    String deletefai = SnApp.getAppContext().getResources().getString(R.string.deletefai);
                    Toast.makeText(SnApp.getAppContext(), deletefai, Toast.LENGTH_SHORT).show();
                }
                break;
                default:
                    break;
            }
        }
    }
}
