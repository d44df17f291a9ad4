/*
 * Binds a list of meeting members into contact-style rows, each with a section letter, an avatar,
 * the member's name and an online-status line. The avatar path is looked up in the shared
 * PhotoContainer memory cache, decoded from storage on a miss and stored back, so rows with the
 * same path decode once. Rows are recycled through a ViewHolder kept as the view's tag. Every bind
 * resets the views whose state depends on the member, because a recycled row still carries the
 * previous member's settings.
 */
package com.mivaro.snmessenger.meetingInfo;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.friends.FriendsStatus;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.session.ExpressionSwitch;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;

import java.util.List;

public class MeetingMemberListAdapter extends BaseAdapter {
    
    /**
     * Held by reference, not copied. getView also reads the entry before each position, so letter
     * headers group correctly only when equal letters sit next to each other.
     */
    private List<MeetingMembersEntity> listOfMember;
    
    private final LayoutInflater mInflater;
    
    /**
     * Turns the inline tokens in the status line into displayable text; one instance serves every
     * row.
     */
    private final ExpressionSwitch mExpressionSwitch;
    
    
        
    /**
     * The activity is used only to get the inflater and is not stored.
     */
    public MeetingMemberListAdapter(MeetingInfoActivity c,List<MeetingMembersEntity> contactsList) {
        this.listOfMember = contactsList;
        this.mInflater = LayoutInflater.from(c);
        this.mExpressionSwitch = new ExpressionSwitch();
    }
    

    /**
     * Both cache helpers delegate to static PhotoContainer methods, so cached avatars are shared
     * beyond this adapter.
     */
    private void addPhotoToMemoryCache(String path, CacheableBitmapDrawable bitmap) {
        PhotoContainer.addPhotoToMemoryCache(path, bitmap);
    }
    
    private CacheableBitmapDrawable getPhotoFromMemCache(String path) {
        return PhotoContainer.getPhotoFromMemCache(path);
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Reassigned at the start of each getView call and only read within that call, so it carries
     * nothing from one row to the next.
     */
    private ViewHolder viewHolder = null;
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeetingMembersEntity contact = listOfMember.get(position);

        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
            // Clears the previous member's avatar before the branches below pick the new one.
            viewHolder.headerIcon.setImageDrawable(null);
        } else {
            if (LogX.isLoggable()) {
                LogX.d("contacts_list_item");
            }
            convertView = mInflater.inflate(R.layout.contacts_list_item, null);
            viewHolder = new ViewHolder(this);
            viewHolder.headerIcon = (CircleView) convertView.findViewById(R.id.user_header);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.nickname);
            viewHolder.tvFriendStatus = (TextView) convertView.findViewById(R.id.friend_status);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.tvSignature = (TextView) convertView.findViewById(R.id.signature);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.chkItem);
            viewHolder.itemlayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);

            // Storing the holder as the tag is what lets the recycled branch above skip the
            // findViewById lookups.
            convertView.setTag(viewHolder);
        }

        // The signature and checkbox are never used for members, so both are hidden on every bind.
        viewHolder.tvSignature.setVisibility(View.GONE);
        viewHolder.checkbox.setVisibility(View.GONE);

        // A header shows only where the letter changes: for letters A, A, B the rows at positions
        // 0 and 2 show "A" and "B", and position 1 hides its header.
        if (position != 0) {
            final String preLetter = listOfMember.get(position - 1).getLetter();

            if (contact.getLetter().equals(preLetter)) {
                viewHolder.tvLetter.setVisibility(View.GONE);
            } else {
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(contact.getLetter());
            }
        } else {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(contact.getLetter());
        }

        String imagePath = contact.getLocalPhotoPath();

        // Only OFFLINE members are grayed; every other status, including PC_ONLY and MOBILE_ONLY,
        // keeps the avatar in color.
        viewHolder.headerIcon.setGrayscaleMode(contact.getOnlineStatus() == FriendsStatus.OnlineStatus.OFFLINE);
        
        if (imagePath != null) {
            try {
                // This literal path marks a group entry, which gets the group portrait and no
                // status line.
                if (TextUtils.equals("group_default_path", imagePath)) {
                    viewHolder.headerIcon.setImageResource(R.drawable.portrait_group);
                    viewHolder.tvFriendStatus.setVisibility(View.GONE);
                } else {
                    viewHolder.tvFriendStatus.setVisibility(View.VISIBLE);
                    // Without mounted storage the default portrait is used and the cache is not
                    // consulted.
                    if (FileUtil.isSDCARDMounted()) {
                        CacheableBitmapDrawable cachedImage = getPhotoFromMemCache(imagePath);
                        if (cachedImage == null) {
                            // A failed decode returns null and is not cached, so the next bind of
                            // that path tries the decode again.
                            cachedImage = PhotoContainer.decodeImageUri2(imagePath);
                            if (cachedImage != null) {
                                addPhotoToMemoryCache(imagePath, cachedImage);
                            }
                        }                      
                        if (cachedImage != null) {
                            viewHolder.headerIcon.setImageDrawable(cachedImage);
                        } else {
                            viewHolder.headerIcon.setImageResource(R.drawable.portrait_default);
                        }
                    } else {
                        viewHolder.headerIcon.setImageResource(R.drawable.portrait_default);
                    }
                }
            } catch (Exception e) {
                viewHolder.headerIcon.setImageResource(R.drawable.portrait_default);
            }
        } else {
            // A member with no photo path still shows a status line, unlike a group entry.
            viewHolder.tvFriendStatus.setVisibility(View.VISIBLE);
            viewHolder.headerIcon.setImageResource(R.drawable.portrait_default);
        }

        viewHolder.tvName.setText(contact.getName());
        final FriendsStatus.OnlineStatus onlineStatus = contact.getOnlineStatus();
        // BOTH joins the two tokens with a space so both appear. OFFLINE and any status not listed
        // here fall through to the offline text.
        if (FriendsStatus.OnlineStatus.BOTH == onlineStatus) {
            viewHolder.tvFriendStatus.setText(mExpressionSwitch.replace("/:pcoly" + " /:mboly"));
        } else if (FriendsStatus.OnlineStatus.PC_ONLY == onlineStatus) {
            viewHolder.tvFriendStatus.setText(mExpressionSwitch.replace("/:pcoly"));
        } else if (FriendsStatus.OnlineStatus.MOBILE_ONLY == onlineStatus) {
            viewHolder.tvFriendStatus.setText(mExpressionSwitch.replace("/:mboly"));
        } else if (FriendsStatus.OnlineStatus.ONLINE == onlineStatus) {
            viewHolder.tvFriendStatus.setText(R.string.online);
        } else {
            viewHolder.tvFriendStatus.setText(R.string.offline);
        }

        // Set on every bind, so a recycled row always ends up dark gray.
        viewHolder.tvFriendStatus.setTextColor(Color.DKGRAY);
        return convertView;
    }

    /**
     * Caches the row's child views. The adapter reference ties each holder to the adapter that
     * created it.
     */
    public static class ViewHolder {
        CircleView headerIcon;

        TextView tvName;

        TextView tvFriendStatus;

        TextView tvLetter;

        TextView tvSignature;
    
        public CheckBox checkbox;

        public RelativeLayout itemlayout;

        public Button bt;

        final MeetingMemberListAdapter adapter;

        public ViewHolder(MeetingMemberListAdapter adapter) {
            this.adapter = adapter;
        }
    }
    
}
