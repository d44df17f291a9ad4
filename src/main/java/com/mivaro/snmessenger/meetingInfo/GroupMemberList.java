/*
 * Loads every stored member of the room named by the intent, turns each into a ContactsEntity row
 * for GroupMemberAdapter, and keeps the MeetingMembersEntity for each jid in mMembers so rows can
 * be mapped back to members. A tap either flips the jid in isSelected (mode 3005) or opens the
 * member's profile. The confirm button gathers the ticked members in list order and hands them to
 * SelectContactsActivity. For administrators, a second adapter, MeetingMembersAdapter, is built
 * only to carry out kicks. Its data-set callbacks prune mList, so rows and mList keep the same
 * order and length.
 */
package com.mivaro.snmessenger.meetingInfo;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.contacts.SelectContactsActivity;
import com.mivaro.snmessenger.contacts.SortKey;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntityComparetor;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.friends.FriendsStatus;
import com.mivaro.snmessenger.meeting.MeetingMembersAdapter;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.meeting.MoveMemberClickListener;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.ui.Jumper;
import com.mivaro.snmessenger.util.MemberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Members of a group chat in A-Z order (extras ROOM_ID and MODE). MODE 1002 lists them and a tap opens the profile; MODE 3005 lets the user
 * tick members to mention and returns them with result 1003 (SelectContactsActivity.popNotifyList).
 * With IS_ADMINISTRATOR, a long press on a member kicks them the way the chat settings' member grid does.
 */
public class GroupMemberList extends SNBaseActivity {

    /**
     * Selection state by jid. A jid missing from the map counts as not selected (see
     * getIsSelected).
     */
    private final HashMap<String, Boolean> isSelected = new HashMap<String, Boolean>();
    /**
     * Rows in display order after sorting. ListView positions index straight into it, since no
     * header view is added here.
     */
    private final List<ContactsEntity> mList = new ArrayList<ContactsEntity>();
    /**
     * Members by jid. If a jid is read twice from the database, the map keeps the last member
     * while mList gets a row for each.
     */
    private final HashMap<String, MeetingMembersEntity> mMembers = new HashMap<String, MeetingMembersEntity>();
    private GroupMemberAdapter mAdapter;
    private int mMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_member_list);
        Intent intent = getIntent();
        String roomJid = intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
        // Without a MODE extra, the screen is a plain list (1002).
        mMode = intent.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 1002);

        List<MeetingMembersEntity> members = OperationMembers.getAllMembers(roomJid);
        for (MeetingMembersEntity member : members) {
            // An empty display name falls back to the account name taken from the jid.
            String name = TextUtils.isEmpty(member.getName()) ? MemberUtil.getAccountNameFromJid(member.getJid()) : member.getName();
            String sortKey = SortKey.getSortKeyByName(name);
            // The index letter is the first character of the sort key, e.g. key "abc" gives "a".
            // An empty key, or one starting with '|', goes under "#".
            String letter = (TextUtils.isEmpty(sortKey) || sortKey.charAt(0) == '|') ? "#" : "" + sortKey.charAt(0);
            ContactsEntity entity = new ContactsEntity(member.getLocalPhotoPath(), letter, name, member.getSignature(), member.getJid(), true);
            entity.setOnline(FriendsStatus.isOnlineWithPlatform(member.getJid()));
            mList.add(entity);
            mMembers.put(member.getJid(), member);
        }
        // Sorting must happen before the adapter and the admin rows are built, since both rely on
        // mList's order.
        Collections.sort(mList, new ContactsEntityComparetor());

        final TextView title = (TextView) findViewById(R.id.title_text);
        // Shows the number of members loaded. It is redrawn after each kick.
        title.setText(getString(R.string.group_member_count, mList.size()));
        ((IconText) findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View confirm = findViewById(R.id.confirm);
        // The confirm button exists only for mention selection.
        confirm.setVisibility(mMode == 3005 ? View.VISIBLE : View.GONE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticked members are collected in displayed order. With none ticked, an empty list
                // is still passed and result 1003 is still set.
                List<MeetingMembersEntity> chosen = new ArrayList<MeetingMembersEntity>();
                for (ContactsEntity entity : mList) {
                    if (getIsSelected(entity.getJid())) {
                        chosen.add(mMembers.get(entity.getJid()));
                    }
                }
                SelectContactsActivity.setListFriends(chosen);
                setResult(1003);
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.member_list);
        mAdapter = new GroupMemberAdapter(this, mList, true, mMode, roomJid);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps directly into mList. In mode 3005 the tap flips the jid's flag and
                // redraws the rows.
                ContactsEntity entity = mList.get(position);
                if (mMode == 3005) {
                    isSelected.put(entity.getJid(), !getIsSelected(entity.getJid()));
                    mAdapter.notifyDataSetChanged();
                } else {
                    Jumper.jump2UserInfoActivity(GroupMemberList.this, entity.getJid(), entity);
                }
            }
        });
        if (intent.getBooleanExtra("com.mivaro.saas.snmessenger.intent.extra.IS_ADMINISTRATOR", false)) {
            // The chat settings' grid adapter kicks (MoveMemberClickListener, then
            // MemberUtil.kickMember) over rows, kept in the list's order; a kicked member leaves
            // rows and then the list.
            final List<MeetingMembersEntity> rows = new ArrayList<MeetingMembersEntity>();
            // rows is built from the already sorted mList, so rows.get(i) and mList.get(i) name
            // the same member. The long-press handler depends on that.
            for (ContactsEntity entity : mList) {
                rows.add(mMembers.get(entity.getJid()));
            }
            // This adapter is never attached to a view. It is used only for its kick handling and
            // its change notifications, with the room jid as target.
            final MeetingMembersAdapter kicker = new MeetingMembersAdapter(this, rows, true, null, roomJid);
            kicker.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Walks backwards so removing index i does not shift entries still to be
                    // checked. For example, with three rows where the middle member has left rows,
                    // index 1 is removed and index 0 is kept.
                    for (int i = mList.size() - 1; i >= 0; i--) {
                        if (!rows.contains(mMembers.get(mList.get(i).getJid()))) {
                            mList.remove(i);
                        }
                    }
                    title.setText(getString(R.string.group_member_count, mList.size()));
                    mAdapter.notifyDataSetChanged();
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is valid for rows only while the pruning above keeps rows and mList
                    // equal in order and length.
                    new MoveMemberClickListener(kicker, rows.get(position), position).onClick(view);
                    // Returning true consumes the long press, so the item click does not also
                    // fire.
                    return true;
                }
            });
        }
    }

    public boolean getIsSelected(String jid) {
        // A missing or null entry reads as false, so unknown jids are never selected.
        Boolean selected = isSelected.get(jid);
        return selected != null && selected;
    }
}
