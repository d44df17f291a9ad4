package com.mivaro.snmessenger.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.HomeActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.ui.Jumper;
import com.mivaro.snmessenger.util.MeettingUtils;
import com.mivaro.snmessenger.util.MemberUtil;
import com.mivaro.snmessenger.widget.IMDialog2;
import com.mivaro.snmessenger.widget.IMProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

    // 讨论组创建按钮监听器
    class ContactsListActivity$ConfirmBtnClickListener implements View.OnClickListener {
        /**
         * Confirm action for the screen. Depending on intent extras and mMode it forwards a
         * message, returns the selection for 3005, creates a room or adds members.
         */
        final ContactsListActivity activity;
        
        ContactsListActivity$ConfirmBtnClickListener(ContactsListActivity activity_) {
            this.activity = activity_;
        }

        @Override
        public void onClick(View v) {
        	
        	// Any visible delete button is hidden and its animation cancelled before the selection
        	// is acted on.
        	if(this.activity.delbutton!=null){
        		this.activity.delbutton.setVisibility(View.GONE);
        		this.activity.delbutton = null;
        		if(ContactsListActivity.tranAnimation!=null)
        			ContactsListActivity.tranAnimation.cancel();
        	}
        	// 处理转发类型时，如果只选中一个联系人，则进入到相应的会话窗口
            Bundle fwd = this.activity.getIntent().getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
            boolean isFwdSingleSend = this.activity.getIntent().getBooleanExtra("create_new_group_fwd", false);
            if (fwd != null) {
                // A single-send forward to more than one member creates a room; with one member it
                // falls through to the single-chat step below.
                if (isFwdSingleSend) {
                    if (this.activity.members.size() > 1) {
                        MeettingUtils.createRoom(this.activity.dbChangeHandler);
                        String title = SnApp.getAppContext().getResources().getString(R.string.loading_wait_dialog);
                        this.activity.mDialog = IMProgressDialog.show(this.activity, this.activity.dbChangeHandler, title, Gravity.CENTER);
                        this.activity.finish();
                    }
                } else {
                	// Ten or more recipients need confirmation before the forward switches to a
                	// room. Two to nine are broadcast as individual sends.
                	if (this.activity.members.size() >= 10) {
                		IMDialog2 mDialog = new IMDialog2(this.activity);
                		mDialog.setTitle("你选择的转发人数已超过单人转发上限（10人），点击确定将采用讨论组形式转发，点击取消可对人数进行调整");
                		mDialog.setOnClickListener(new ContactsListActivity$ConfirmBtnClickListener$1(this));
                		mDialog.show();
                    } else if (this.activity.members.size() > 1 && this.activity.members.size() < 10) {
                        // 转发给多个好友
                        Intent intent = new Intent("com.mivaro.saas.snmessenger.intent.action.SEND_MSG_MULTI");
                        HashMap<String, String> map = new HashMap<String, String>();
                        int count = this.activity.members.size();
                        MeetingMembersEntity entity;
                        for (int i = 0; i < count; i++) {
                            entity = this.activity.members.get(i);
                            // Keys are indexed, e.g. 3 members give jid0..jid2, name0..name2 and
                            // size "3". A null jid or name is sent as the string "null".
                            map.put("jid" + i, entity.getJid() + "");
                            map.put("name" + i, entity.getName() + "");
                        }
                        map.put("size", count + "");

                        Bundle data = new Bundle();
                        data.putBundle("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", fwd);
                        data.putSerializable("com.mivaro.saas.snmessenger.intent.extra.MSG_FRIENDS", map);

                        intent.putExtras(data);
                        SnApp.getAppContext().sendBroadcast(intent);
                        Intent it = new Intent(this.activity, HomeActivity.class);
                        it.putExtra("com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_ID", "0");
                        this.activity.startActivity(it);
                        this.activity.finish();
                    }
                }
                // 如果转发到单个好友的窗口. 需要特殊处理。
                if (this.activity.members.size() == 1) {
                    String chatId = MessageData.lookupSessionId(this.activity.members.get(0).getJid());
                    Intent intentToChatActivity = new Intent();
                    intentToChatActivity.setClass(this.activity, SessionActivity.class);
                    SnApp.setFromContacts(true);
                    intentToChatActivity.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", this.activity.members.get(0).getName());
                    intentToChatActivity.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", chatId);
                    // When no session exists yet, this extra marks the chat as empty.
                    if (chatId == null) {
                        intentToChatActivity.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ", "1");
                    }
                    intentToChatActivity.putExtra("com.mivaro.saas.extra.JID", this.activity.members.get(0).getJid());
                    if (fwd != null) {
                        intentToChatActivity.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", fwd);
                    }
                    this.activity.startActivity(intentToChatActivity);
                    this.activity.finish();
                }
                if (this.activity.members.isEmpty()) {
                    Toast.makeText(v.getContext(), R.string.selected_members_is_zero, Toast.LENGTH_SHORT).show();
                }
            } else if (this.activity.mMode == 3005) {
                SelectContactsActivity.setListFriends(this.activity.members);
                Intent intent = new Intent();
                if (this.activity.mAtHeadListAdapter != null) {
                    ArrayList<String> aL = this.activity.mAtHeadListAdapter.getSelectedList();
                    intent.putStringArrayListExtra("com.mivaro.saas.snmessenger.intent.extra.AT_SYSTEM_NAME_LIST", aL);
                }
                // Mode 3005 hands the selected members to SelectContactsActivity and returns the @
                // list under result code 3.
                this.activity.setResult(3, intent);
                this.activity.finish();
            } else {
                if (!this.activity.members.isEmpty()) {
                    int size1 = this.activity.members.size();
                    boolean isZero = (size1 > 0) ? false
                            : ((this.activity.mMode == 0) ? true : false);
                    // isOne is true only in mode 2 with exactly one selected member. That case
                    // opens a single chat instead of creating a room.
                    boolean isOne = (size1 >= 2) ? false
                            : ((this.activity.mMode == 2) ? true : false);
                    boolean isFake = isZero || isOne;
                    // Size limits differ by mode: mode 2 rejects more than 499 selected members,
                    // mode 0 more than 498.
                    boolean intMeetingNum = size1 > 499
                            && this.activity.mMode == 2 ? true : false;
                    boolean intMeetingNum2 = size1 > 498
                            && this.activity.mMode == 0 ? true
                            : false;
                    boolean deliverFlag = intMeetingNum || intMeetingNum2;
                    if (this.activity.mMode == 0
		                    || this.activity.mMode == 2) {
                        if (isFake) {
                            Jumper.skipToSessionActivity(this.activity, this.activity.members.get(0));
                            this.activity.finish();
                        } else if (deliverFlag) {
                            Toast.makeText(this.activity.getApplicationContext(),
                                    "创建讨论组人数不能超过500人", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // 创建讨论组
                            MeettingUtils.createRoom(this.activity.dbChangeHandler);
                            String title = SnApp.getAppContext().getResources().getString(R.string.loading_wait_dialog);
                            this.activity.mDialog = IMProgressDialog.show(this.activity, this.activity.dbChangeHandler, title, Gravity.CENTER);
                        }
                    } else if (this.activity.mMode == 1
                            && MeetingData.getMeetingData(this.activity.mRoomJid) != null) {
                        OperationMembers operation = OperationMembers.getOperationMembersInstance(v.getContext());
                        // 会议成员List
                        List<MeetingMembersEntity> meetingMembers = operation.getAllMembers(this.activity.mRoomJid);
                        // Existing plus selected members must not exceed 500, e.g. 495 + 6 = 501
                        // is rejected before anything is sent.
                        if (meetingMembers.size() + this.activity.members.size() > 500) {
                            Toast.makeText(this.activity.getApplicationContext(),
                                 "创建讨论组人数不能超过500人", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        MemberUtil.addNewMemebers(this.activity.mRoomJid, this.activity.members, this.activity.dbChangeHandler);
                        String title = SnApp.getAppContext().getResources().getString(R.string.loading_wait_dialog);
                        this.activity.mDialog = IMProgressDialog.show(this.activity, this.activity.dbChangeHandler, title, Gravity.CENTER);
                    }
                } else if (this.activity.mMode == 3) {
                    // For an empty selection, mode 3 gets its own message; other modes get the
                    // generic one.
                    Toast.makeText(v.getContext(), R.string.create_vcard_error_select_0, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(v.getContext(), R.string.selected_members_is_zero, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
