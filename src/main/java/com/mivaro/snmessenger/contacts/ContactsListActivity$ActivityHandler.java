package com.mivaro.snmessenger.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.request.ContactGroupInfo;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.friends.FriendsStatus$OnlineStatus;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MemberUtil;
import com.mivaro.snmessenger.util.UserUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

    /**
     * Handles results posted for the contacts list screen; each message code triggers one list
     * update, dialog change or navigation step.
     */
    class ContactsListActivity$ActivityHandler extends Handler {
        final ContactsListActivity outer;
        protected final WeakReference<ContactsListActivity> mActivity;
        
        ContactsListActivity$ActivityHandler(ContactsListActivity outer_, ContactsListActivity act) {
            this.outer = outer_;
            // The activity is held weakly, so a queued message cannot keep a closed screen alive.
            mActivity = new WeakReference<ContactsListActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ContactsListActivity activity = mActivity.get();
            // Once the activity has been collected, every message is dropped here, so no case
            // below sees a null activity.
            if (null == activity) {
                return;
            }
            switch (msg.what) {
                case 2010:
                    // The dialog is dismissed before the null check, so it closes even when the
                    // search returns no list.
                    activity.mDialog.dismiss();
                    @SuppressWarnings("unchecked")
                    List<ContactsEntity> result = (List<ContactsEntity>)msg.obj;
                    if (result != null) {
                        // 判断是否选择了已经在讨论组成员
                        activity.isReadyInRoom(result);
                        activity.recycle(activity.contactlist);
                        for (ContactsEntity contactsEntity : result) {
                            activity.contactlist.add(contactsEntity);
                        }

                        // In mode 4 the results are narrowed to contacts already stored as members
                        // of the room. If mRoomJid is null or the room has no stored members,
                        // nothing is filtered and every result stays.
                        if (activity.mMode == 4) {
                            List<MeetingMembersEntity> allMemebers = null;
                            if (activity.mRoomJid != null) {
                                allMemebers = OperationMembers.getAllMembers(activity.mRoomJid);
                            }
                            if (allMemebers != null && allMemebers.size() != 0) {
                                List<String> allmemberJids = new ArrayList<String>();
                                for (MeetingMembersEntity meetingMembersEntity : allMemebers) {
                                    allmemberJids.add(meetingMembersEntity.getJid());
                                }
                                // Removing through the iterator lets the list be filtered in place
                                // without a ConcurrentModificationException.
                                Iterator<ContactsEntity> it = activity.contactlist.iterator();
                                while (it.hasNext()) {
                                    ContactsEntity infosComparatorEntity = it.next();
                                    if (!allmemberJids.contains(infosComparatorEntity.getJid())) {
                                        it.remove();
                                    }
                                }
                            }

                            if (LogX.isLoggable()) {
                                LogX.d("ContactsListActivity", "ActivityHandler ---after search ---size--->" + activity.contactlist.size());
                            }
                        }

                        // The empty-state view reflects the list after filtering, so a mode 4
                        // search can end empty even when results arrived.
                        if (activity.contactlist != null && !activity.contactlist.isEmpty()) {
                            activity.noContacts.setVisibility(View.GONE);
                        } else {
                            activity.noContacts.setVisibility(View.VISIBLE);
                        }
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;

                case 349638:
                    // The label text picks the layout: "分组" refreshes the grouped list (false),
                    // and any other text refreshes the letter list (true).
                    if (outer.mClassifyText.getText().equals("分组")) {// 分组列表
                        activity.refreshList(false);
                        
                    } else { // 字母列表
                        activity.refreshList(true);
                    }
                    if (LogX.isLoggable()) {
                        LogX.d("ContactsListActivity", "ActivityHandler------refresh list---");
                    }
                    break;

                /*
                 * 监控成员状态变更
                 */
                case 9994: {
                    if (LogX.isLoggable()) {
                        LogX.d("ContactsListActivity", "ActivityHandler-----member status changed---");
                    }
                    ContactsEntity user = (ContactsEntity) msg.obj;
                    //TODO 分组第一组为在线联系人
                    ContactGroupInfo contactGroupInfo = activity.contactGroups.get(0);
                    String jid = user.getJid();
                    String currentJid = UserUtils.currentUserJID();
                    // A status change for the signed-in user is ignored and changes no list.
                    if (TextUtils.equals(user.getJid(), currentJid)) {
                        if (LogX.isLoggable()) {
                            Log.e("ContactsListActivity", "当前用户的状态变化，忽略");
                        }
                    } else {
                        // Nothing is updated until the online member map exists.
                        if (activity.mOnlineContactMembers != null) {
                            List<String> onlineJids = contactGroupInfo.getMemberJids();
                            if (user.getOnline() == FriendsStatus$OnlineStatus.OFFLINE) {
                                if (LogX.isLoggable()) {
                                    LogX.d("ContactsListActivity", "remove offline member's jid--->" + jid + "---name--->" + user.getName());
                                }
                                if (!onlineJids.contains(jid)) {
                                    // These breaks leave the whole switch. When the jid is already
                                    // absent here, or already present below, neither the other
                                    // groups nor the adapter are touched.
                                    break;
                                }
                                onlineJids.remove(jid);
                                activity.mOnlineContactMembers.remove(jid);
                                // After each change the online count is set to the size of the jid
                                // list.
                                contactGroupInfo.setmGroupOnline(onlineJids.size());
                            } else {
                                if (LogX.isLoggable()) {
                                    LogX.d("ContactsListActivity", "add online member's jid--->" + jid + "---name--->" + user.getName());
                                }
                                if (onlineJids.contains(jid)) {
                                    break;
                                }
                                activity.mOnlineContactMembers.put(jid, user);
                                onlineJids.add(jid);
                                // Members are re-sorted only when one is added; a removal keeps
                                // the existing order.
                                ContactGroupUtil.sortContactGroupMembers(contactGroupInfo, activity.mOnlineContactMembers, null);
                                contactGroupInfo.setmGroupOnline(onlineJids.size());
                            }

                            // 更新联系人的状态
                            for (Map.Entry<String, HashMap<String, ContactsEntity>> contactGroupMemberEntry : activity.contactGroupMembers.entrySet()) {
                                // The ONLINE entry is the online map itself, which was already
                                // handled above.
                                if (TextUtils.equals(contactGroupMemberEntry.getKey(), "ONLINE")) {
                                    continue;
                                }
                                HashMap<String, ContactsEntity> contactsListInfosMap = contactGroupMemberEntry.getValue();
                                for (Map.Entry<String, ContactsEntity> member : contactsListInfosMap.entrySet()) {
                                    ContactsEntity infosComparatorEntity = member.getValue();
                                    if (TextUtils.equals(infosComparatorEntity.getJid(), jid)) {
                                        // The same jid can sit in several groups, so every copy
                                        // gets the new status.
                                        infosComparatorEntity.setOnline(user.getOnline());
                                    }
                                }
                            }
                            activity.exAdapter.updateList(activity.contactGroups, activity.contactGroupMembers);
                        }
                    }
                }
                break;

                /*联系人分组列表获取成功*/
                case 9995: {
                    if (LogX.isLoggable()) {
                        LogX.d("ContactsListActivity", "ActivityHandler-----get contact group list success---");
                    }
                    activity.getContactGroupItemList();

                    // Groups are reordered only when both groups and members are non-empty;
                    // otherwise the adapter is left unchanged.
                    if (activity.contactGroupMembers != null && activity.contactGroups != null && !activity.contactGroups.isEmpty()
                            && !activity.contactGroupMembers.isEmpty()) {
                        ContactGroupInfo friendsGroup = null;
                        ContactGroupInfo onlineGroup = null;
                        for (ContactGroupInfo contactGroup : activity.contactGroups) {
                            if (contactGroup.getGroupName().equals("常用联系人")) {
                                friendsGroup = contactGroup;
                            }
                            if (contactGroup.getGroupName().equals("当前在线")) {
                                onlineGroup = contactGroup;
                            }
                        }
                        // Both special groups are taken out before sorting, so the sort orders
                        // only the remaining groups.
                        if (friendsGroup != null) {
                            activity.contactGroups.remove(friendsGroup);
                        }
                        if (onlineGroup != null) {
                            activity.contactGroups.remove(onlineGroup);
                        }
                        if (LogX.isLoggable()) {
                            LogX.d("Compare", "ActivityHandler-----sortGroups---");
                        }
                        activity.sortGroups(activity.contactGroups);

                        if (onlineGroup != null && TextUtils.equals(onlineGroup.getGroupName(), "当前在线")) {
                            // Online members are registered under "ONLINE", the key the
                            // status-change case skips.
                            activity.contactGroupMembers.put("ONLINE", activity.mOnlineContactMembers);
                        } else {
                            if (LogX.isLoggable()) {
                                LogX.w("ContactsListActivity", "ActivityHandler-----获取 当前在线 联系人分组 失败!---");
                            }
                        }
                        if (friendsGroup != null) {
                            // Order of insertion matters. Friends go to index 0 first, then the
                            // online group is pushed ahead of them, giving: online, friends, then
                            // the sorted rest.
                            activity.contactGroups.add(0, friendsGroup);
                        }

                        // 当前在线放在最前面
                        if (onlineGroup != null) {
                            activity.contactGroups.add(0, onlineGroup);
                        }

                        // The adapter is created once; later results update it in place.
                        if (activity.exAdapter != null) {
                            activity.exAdapter.updateList(activity.contactGroups, activity.contactGroupMembers);
                        } else {
                            activity.exAdapter = new ContactGroupExpandableAdapter(activity, activity.contactGroups, activity.contactGroupMembers);
                            activity.mExpandableListView.setAdapter(activity.exAdapter);
                        }
                    }
                    break;
                }

                /*创建讨论组成功*/
                case 24577:
                    if (LogX.isLoggable()) {
                        LogX.d("ContactsListActivity", "ActivityHandler-----create room success---");
                    }
                    // For this message, msg.obj carries the new room jid as a String.
                    activity.mRoomJid = (String) msg.obj;
                    MeetingData meetingData = MeetingData.getMeetingData(activity.mRoomJid);
                    // 判断会议是否存在于 数据库中
                    if (meetingData != null) {
                        String roomJID = meetingData.getRoomJID();
                        // The user's own member entry is written only when the meeting is already
                        // stored in the database.
                        List<MeetingMembersEntity> listmyInfo = activity.getMyslefInfo();
                        OperationMembers.getOperationMembersInstance(SnApp.getAppContext())
                                .addSomeMembers(roomJID, listmyInfo);
                    }
                    List<MeetingMembersEntity> members = new ArrayList<MeetingMembersEntity>();
                    // Self-and-friend entries come first, followed by the selected members.
                    activity.addSelfAndFriend(members);
                    members.addAll(activity.members);
                    // This handler is passed to the member add call.
                    MemberUtil.addNewMemebers(activity.mRoomJid, members, this);
                    break;

                case 16386:
                    if (LogX.isLoggable()) {
                        LogX.d("ContactsListActivity", "ActivityHandler-----create room failure---");
                    }
                    activity.mDialog.dismiss();
                    Toast.makeText(activity,"邀请讨论组成员失败！",Toast.LENGTH_SHORT).show();
                    break;

                /*邀请成员成功*/
                case 16385:
                    if (LogX.isLoggable()) {
                        LogX.d("ContactsListActivity", "ActivityHandler-----add member success---");
                    }
                    Bundle bundle = activity.getIntent().getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
                    Intent intent = new Intent();
                    if (LogX.isLoggable()) {
                        LogX.d("ContactsListActivity", "mMode ===============" + activity.mMode + "--isFromMeetingInfo->" + ContactsListActivity.isFromMeetingInfo);
                    }
                    // The static flag is checked first. When it is set, the screen closes without
                    // opening a session, whatever the mode.
                    if (ContactsListActivity.isFromMeetingInfo) {
                        activity.mDialog.dismiss();
                        activity.finish();
                        break;
                    }
                    // Modes other than 0, 2 and 3 close here unless a forward bundle exists; with
                    // a bundle they go on to open the session.
                    if (activity.mMode != 0
                            && 2 != activity.mMode
                            && 3 != activity.mMode
                            && bundle == null) {
                        activity.mDialog.dismiss();
                        activity.finish();
                        break;
                    }
                    intent.setClass(activity, SessionActivity.class);
                    activity.mRoomJid = (String) msg.obj;

                    MeetingData meeting = MeetingData.getMeetingData(activity.mRoomJid);
                    // If the meeting is not stored, the intent carries only the target class, and
                    // the session opens without these extras.
                    if (meeting != null) {
                        String id = MessageData.lookupSessionId(meeting.getRoomJID());
                        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", meeting.getNameOfMeetingRoom());
                        intent.putExtra("com.mivaro.saas.extra.ROOM_ID", meeting.getRoomJID());
                        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", id);
                        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SYSTEM_MESSAGE", ContactsListActivity.prepareSystemMsg(activity.members, meeting.getRoomJID()));
                        // 转发消息
                        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", bundle);
                        // This key ends in a space, so the reading side must use the identical
                        // string.
                        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.S_FROM_CONTACTLISTACTIVITY ", true);
                    }
                    
                    activity.mDialog.dismiss();
                    activity.startActivity(intent);
                    activity.finish();
                    break;

                case 24578:
                    if (LogX.isLoggable()) {
                        LogX.d("ContactsListActivity", "ActivityHandler-----create room failure---");
                    }
                    activity.mDialog.dismiss();
                    Toast.makeText(activity,"讨论组创建失败",Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    }
