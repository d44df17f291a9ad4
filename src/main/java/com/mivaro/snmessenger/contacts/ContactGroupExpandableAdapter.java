/*
 * Feeds an expandable contact list. Each group is a ContactGroupInfo, and each child is a
 * ContactsEntity found by the group's ID and the member JID at the child position. getChildView
 * binds avatar, grey mode, name, online-status text and signature into a recycled row, and
 * attaches fresh click, long-click and avatar listeners that carry the row's positions back to
 * this adapter's lists. getGroupView shows the group name, expand arrow and online count.
 * updateList swaps in new data and refreshes, and ResultHandler edits the same collections after a
 * delete.
 */
package com.mivaro.snmessenger.contacts;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.request.ContactGroupInfo;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.friends.FriendsStatus;
import com.mivaro.snmessenger.friends.FriendsStatus.OnlineStatus;
import com.mivaro.snmessenger.session.ExpressionSwitch;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class ContactGroupExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Held weakly so the adapter does not keep the activity alive; the item and avatar click
     * listeners check it for null before starting a screen.
     */
    final WeakReference<ContactsListActivity> mContext;

    /**
     * Members keyed first by group ID, then by member JID. A group's children are found by taking
     * the JID at a child position in its member JID list and looking it up here, so both must hold
     * the same members.
     */
    HashMap<String, HashMap<String, ContactsEntity>> mMembers;

    /**
     * Groups in display order; ResultHandler treats the group at index 0 as the online group.
     */
    List<ContactGroupInfo> mGroups;
    /**
     * Reassigned on every getChildView call, so it refers to the row being bound only during that
     * call.
     */
    private ChildrenViewHolder cviewHolder = null;
    private final ExpressionSwitch mExpressionSwitch;

    private final static String tag = "ContactGroupExpandableAdapter";

    /**
     * Keeps the given collections themselves, so later changes made by the caller or by
     * ResultHandler appear in the list after a refresh.
     */
    public ContactGroupExpandableAdapter(ContactsListActivity context, List<ContactGroupInfo> groups, HashMap<String, HashMap<String, ContactsEntity>> members) {
        this.mGroups = groups;
        this.mMembers = members;
        this.mContext = new WeakReference<ContactsListActivity>(context);
        mExpressionSwitch = new ExpressionSwitch();

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String gid = mGroups.get(groupPosition).getGroupID();
        String name = mGroups.get(groupPosition).getMemberJids().get(childPosition);
        ContactsEntity contacts = mMembers.get(gid).get(name);

        return contacts;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String gid = mGroups.get(groupPosition).getGroupID();
        String name = mGroups.get(groupPosition).getMemberJids().get(childPosition);
        ContactsEntity contacts = mMembers.get(gid).get(name);

        // A recycled row's old avatar is cleared before the new one is set below.
        if (convertView != null) {
            cviewHolder = (ChildrenViewHolder) convertView.getTag();
            cviewHolder.headerIcon.setImageDrawable(null);

        } else {
            convertView = LayoutInflater.from(mContext.get()).inflate(R.layout.contacts_list_item, null);

            cviewHolder = new ChildrenViewHolder(this);
            cviewHolder.mItemLayout = convertView.findViewById(R.id.itemLayout);
            cviewHolder.headerIcon = (CircleView) convertView.findViewById(R.id.user_header);
            cviewHolder.tvName = (TextView) convertView.findViewById(R.id.nickname);
            cviewHolder.tvFriendStatus = (IconText) convertView.findViewById(R.id.friend_status);
            cviewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            cviewHolder.tvSignature = (TextView) convertView.findViewById(R.id.signature);
            cviewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.chkItem);
            convertView.setTag(cviewHolder);
        }
        // New listeners are made on every bind, because a recycled row may now show a different
        // contact; each captures the positions it resolves at click time.
        cviewHolder.mItemLayout.setOnLongClickListener(new ItemLongListener(this, this, groupPosition, childPosition));
        cviewHolder.mItemLayout.setOnClickListener(new ItemClickListener(this, groupPosition, childPosition));
        cviewHolder.headerIcon.setOnClickListener(new IconListener(this, groupPosition, childPosition));

        // The signature line is shown only for non-empty item contents and takes no space
        // otherwise.
        if (contacts.getItemContents() != null && !TextUtils.isEmpty(contacts.getItemContents())) {
            cviewHolder.tvSignature.setVisibility(View.VISIBLE);
        } else {
            cviewHolder.tvSignature.setVisibility(View.GONE);
        }
        cviewHolder.tvLetter.setVisibility(View.GONE);

        // 设置头像
        String localPath = contacts.getLoacalPath();


        // Employees are drawn in grey only while OFFLINE; non-employees are always grey.
        if (contacts.getIsEmployee()) {


            if (contacts.getOnline() == FriendsStatus.OnlineStatus.OFFLINE) {
                cviewHolder.headerIcon.setGrayscaleMode(true);
            } else {
                cviewHolder.headerIcon.setGrayscaleMode(false);
            }

        } else {
            cviewHolder.headerIcon.setGrayscaleMode(true);
        }


        if (null != localPath) {
            try {
                // The marker path group_default_path means a group entry: it gets the group
                // portrait and no status text.
                if (TextUtils.equals("group_default_path", localPath)) {
                    cviewHolder.headerIcon.setImageResource(R.drawable.portrait_group);
                    cviewHolder.tvFriendStatus.setVisibility(View.GONE);

                } else {
                    cviewHolder.tvFriendStatus.setVisibility(View.VISIBLE);

                    // Without a mounted SD card the default portrait is used instead of reading
                    // the file.
                    if (!FileUtil.isSDCARDMounted()) {
                        cviewHolder.headerIcon.setImageResource(R.drawable.portrait_default);

                    } else {
                        // photo in cache
                        CacheableBitmapDrawable cachedPhoto = getPhotoFromMemCache(localPath);
                        // if there is no image in cache
                        if (null == cachedPhoto) {
                            // On a cache miss the file is decoded, and only a successful decode is
                            // cached, so a failed decode is tried again on the next bind and the
                            // default portrait shows meanwhile.
                            cachedPhoto = PhotoContainer.decodeImageUri2(localPath);
                            if (null != cachedPhoto) {
                                addPhotoToMemoryCache(localPath, cachedPhoto);
                            }
                        }

                        if (null != cachedPhoto) {
                            cviewHolder.headerIcon.setImageDrawable(cachedPhoto);
                        } else {
                            cviewHolder.headerIcon.setImageResource(R.drawable.portrait_default);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while loading falls back to the default portrait and is logged, so
                // one bad image does not break the list.
                cviewHolder.headerIcon.setImageResource(R.drawable.portrait_default);
                LogX.e(tag, e.toString());
            }
        } else {
            // With no path at all, the status line still shows and the default portrait is used.
            cviewHolder.tvFriendStatus.setVisibility(View.VISIBLE);
            cviewHolder.headerIcon.setImageResource(R.drawable.portrait_default);
        }

        /* 设置姓名 */
        cviewHolder.tvName.setText(contacts.getName());
        /* 设置在线状态 */
        if (!contacts.getIsEmployee()) {
            // 非员工不显示在线状态
            cviewHolder.tvFriendStatus.setText("");

        } else {

            // Maps the device combination to an icon-font string; for example PC_AND_IPHONE shows
            // ttf_pc_iphone.
            OnlineStatus onlineStatus = contacts.getOnline();

            if (OnlineStatus.BOTH == onlineStatus) {
                cviewHolder.tvFriendStatus.setText(R.string.ttf_mobile_pc);
            } else if (OnlineStatus.PC_ONLY == onlineStatus) {
                cviewHolder.tvFriendStatus.setText(R.string.ttf_pc);
            } else if (OnlineStatus.MOBILE_ONLY == onlineStatus) {
                cviewHolder.tvFriendStatus.setText(R.string.ttf_mobile);
            } else if (OnlineStatus.ANDROID_ONLY == onlineStatus) {
                cviewHolder.tvFriendStatus.setText(R.string.ttf_android);
            } else if (OnlineStatus.IPHONE_ONLY == onlineStatus) {
                cviewHolder.tvFriendStatus.setText(R.string.ttf_iphone);
            } else if (OnlineStatus.PC_AND_ANDROID == onlineStatus) {
                cviewHolder.tvFriendStatus.setText(R.string.ttf_pc_android);
            } else if (OnlineStatus.PC_AND_IPHONE == onlineStatus) {
                cviewHolder.tvFriendStatus.setText(R.string.ttf_pc_iphone);
            } else if (OnlineStatus.ONLINE == onlineStatus) {
                // Plain ONLINE uses the same PC text as PC_ONLY.
                cviewHolder.tvFriendStatus.setText(R.string.ttf_pc);
            } else {
                // OFFLINE and any other value show the off-line text.
                cviewHolder.tvFriendStatus.setText(R.string.ttf_status_off_line);
            }
        }

        // The status colour is reset to mid gray on each bind, whatever the status.
        cviewHolder.tvFriendStatus.setTextColor(SnApp.getAppContext().getResources().getColor(R.color.mid_gray));
        cviewHolder.tvSignature.setText(contacts.getItemContents());

        // The selection checkbox is hidden for every row in this list.
        cviewHolder.checkbox.setVisibility(View.GONE);

        return convertView;
    }

    private void addPhotoToMemoryCache(String key, CacheableBitmapDrawable drawable) {
        PhotoContainer.addPhotoToMemoryCache(key, drawable);
    }

    private CacheableBitmapDrawable getPhotoFromMemCache(String key) {
        return PhotoContainer.getPhotoFromMemCache(key);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts entries in the group's member map, not its JID list, so both must hold the same
        // members for child lookups at every position to succeed; a group with no map has 0
        // children.
        String key = mGroups.get(groupPosition).getGroupID();
        HashMap<String, ContactsEntity> item = mMembers.get(key);

        if (null != item) {
            return item.entrySet().size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ContactGroupInfo group = mGroups.get(groupPosition);

        GroupHolder holder = null;
        // The holder is built and stored in the tag only for a new row; recycled rows reuse the
        // holder in their tag.
        if (convertView == null) {

            holder = new GroupHolder(this);
            convertView = LayoutInflater.from(mContext.get()).inflate(R.layout.contact_group_item, null);
            holder.groupName = (TextView) convertView.findViewById(R.id.contact_group_name);
            holder.arrow = (IconText) convertView.findViewById(R.id.contact_group_arrow);
            holder.onlineAll = (TextView) convertView.findViewById(R.id.contact_online_all);
            holder.title = (TextView) convertView.findViewById(R.id.catalog);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // The arrow points down when expanded and right when collapsed.
        if (isExpanded) {
            holder.arrow.setText(R.string.ttf_arrows3_down);
        } else {
            holder.arrow.setText(R.string.ttf_arrows3_right);
        }
        holder.title.setVisibility(View.GONE);
        holder.groupName.setText(group.getGroupName());


        // Groups with an ID show online/total, so 3 online of 10 gives 3/10. A group with an empty
        // or null ID shows only the online count, for example 3.
        if (!TextUtils.isEmpty(group.getGroupID())) {

            holder.onlineAll.setText(mGroups.get(groupPosition).getmGroupOnline() + "/" + mGroups.get(groupPosition).getGroupCount());
        } else {
            holder.onlineAll.setText(mGroups.get(groupPosition).getmGroupOnline() + "");
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Synchronized swap of both collections, followed by a refresh. Listeners and pending
     * ResultHandlers then resolve their stored positions against the new lists.
     */
    public synchronized void updateList(List<ContactGroupInfo> groups, HashMap<String, HashMap<String, ContactsEntity>> members) {

        this.mGroups = groups;
        this.mMembers = members;
        this.notifyDataSetChanged();
    }
}
