/*
 * Builds the cells of the picked-members strip from a list of MeetingMembersEntity; each cell
 * shows the member's avatar and name. Each cell carries a SelectedBar.MySelectedViewHolder tag,
 * which the strip reads to learn which position and JID the cell stands for. A holder is made once
 * per inflated cell and reused when the list view recycles that cell, so every holder field is
 * rewritten on each getView call. Avatars come from a FriendPhotoContainer owned by this adapter.
 */
package com.mivaro.snmessenger.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.session.FriendPhotoContainer;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.MemberUtil;

import java.util.List;

/**
 * Avatar strip of the contacts picked so far (SelectedBar). Each cell is tagged with a
 * SelectedBar.MySelectedViewHolder naming its position and contact.
 */
public class MeetingMembersFromContactAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<MeetingMembersEntity> mMembers;
    /** The room the members are picked for, if any. */
    private final String mTitle;
    /**
     * One container shared by all cells, asked for each member's photo by JID on every redraw.
     */
    private final FriendPhotoContainer mPhotoContainer = new FriendPhotoContainer();

    public MeetingMembersFromContactAdapter(Context context, List<MeetingMembersEntity> members, String title) {
        mInflater = LayoutInflater.from(context);
        mMembers = members;
        mTitle = title;
    }

    @Override
    public int getCount() {
        return mMembers.size();
    }

    @Override
    public MeetingMembersEntity getItem(int position) {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectedBar.MySelectedViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.selected_member_item, parent, false);
            holder = new SelectedBar.MySelectedViewHolder();
            holder.imView = new SelectedBar.MemberView();
            holder.imView.picture = (CircleView) convertView.findViewById(R.id.member_picture);
            holder.imView.name = (TextView) convertView.findViewById(R.id.member_name);
            convertView.setTag(holder);
        } else {
            holder = (SelectedBar.MySelectedViewHolder) convertView.getTag();
        }
        MeetingMembersEntity member = mMembers.get(position);
        // Set on every call because a recycled cell still carries the position, inline value and
        // JID of the member it showed before.
        holder.pos = position;
        holder.inline = 0;
        holder.imView.id = member.getJid();
        String name = member.getName();
        // An empty or null name falls back to the account name taken from the JID.
        holder.imView.name.setText(TextUtils.isEmpty(name) ? MemberUtil.getAccountNameFromJid(member.getJid()) : name);
        CacheableBitmapDrawable photo = mPhotoContainer.getPhoto(member.getJid(), null);
        if (photo != null) {
            holder.imView.picture.setImageDrawable(photo);
        } else {
            // The default portrait is set explicitly when there is no photo; otherwise a recycled
            // cell would keep the previous member's picture.
            holder.imView.picture.setImageResource(R.drawable.portrait_default);
        }
        return convertView;
    }
}
