/*
 * Feeds a grid of meeting-room members followed by two control cells: an add cell at index size
 * and a remove cell at size+1. The constructor and each refreshGridView call re-read the room from
 * MeetingData to refresh the owner JID and member count, and to check whether any friend is not
 * yet in the room. setMoveMemberButton switches kick mode, in which member cells get
 * MoveMemberClickListener. A successful kick returns through ActivityHandler to onKickSuccess,
 * which drops the row, leaves kick mode, refreshes the grid and writes the prepared sysText notice
 * into the room's history.
 */
package com.mivaro.snmessenger.meeting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.friends.FriendsStatus;
import com.mivaro.snmessenger.friends.FriendsStatus.OnlineStatus;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.FriendPhotoContainer;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MeettingUtils;
import com.mivaro.snmessenger.util.MemberUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class MeetingMembersAdapter extends BaseAdapter
{

    private final String tag = MeetingMembersAdapter.class.getSimpleName();
    /**
     * True while in kick mode. It gives non-owner member cells the TYPE_KICKED layout, hides the
     * edit area of both control cells and makes member cells start a kick when tapped.
     */
    private boolean isKickPeople = false;
    private final FriendPhotoContainer mPhotoContainer = new FriendPhotoContainer();
    /**
     * Stays 0 when the room is not an existing one, so in that case the remove cell stays hidden.
     */
    private int countMembersOfCurrentRoom = 0;// 当前讨论组总成员数，判断是否显示"-"号
    /**
     * Overwritten from MeetingData by getMoreContactsToAdd for an existing room. This member's
     * cell uses TYPE_ADMIN, and the remove cell shows only when this equals currentUserJid.
     */
    private String roomOwnerJid = null;
    final String currentUserJid;

    /**
     * Each view type must lie in 0..LAST_TYPE, because getViewTypeCount returns LAST_TYPE + 1 (3)
     * and the grid recycles views per type.
     */
    private static final int LAST_TYPE = 2;
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_KICKED = 1;
    private static final int TYPE_ADMIN = 2;

    private final int currentUserUid;

    private final LayoutInflater mInflater;
    final WeakReference<Context> mContext;
    List<MeetingMembersEntity> mMembers;
    String mRoomJid;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so kick
     * results and stranger presence updates run on that thread.
     */
    final Handler mHandler = new ActivityHandler(this);
    /**
     * Read once here. Without an SD card, every member cell shows the default portrait.
     */
    private final boolean isSdcardMount;
    /**
     * Kick notice that MoveMemberClickListener fills in before sending the kick request;
     * onKickSuccess posts it and then clears it.
     */
    String sysText = "";
    /**
     * When false, getMoreContactsToAdd skips the room lookup and reports that more contacts are
     * available.
     */
    private final boolean isAlreadyRoom;
    private boolean isClickedAdd = false;

    private final Drawable defaultPeopleDrawable;

    public MeetingMembersAdapter(final Context context, final List<MeetingMembersEntity> items, final boolean isAlreadyRoom, String roomOwnerJid, String roomJid)
    {
        super();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMembers = items;
        mContext = new WeakReference<Context>(context);
        this.isAlreadyRoom = isAlreadyRoom;
        this.roomOwnerJid = roomOwnerJid;
        mRoomJid = roomJid;
        isSdcardMount = FileUtil.isSDCARDMounted();
        currentUserJid = OperationUser.getOperationUserInstance(context).getCurrentUserJID();
        currentUserUid = OperationUser.getOperationUserInstance(context).getCurrentUserId();
        // Must run after mRoomJid and currentUserUid are set, since it reads both. Passing true
        // also preloads each member's photo into mPhotoContainer.
        getMoreContactsToAdd(true);
        Resources resources = context.getResources();
        defaultPeopleDrawable = resources.getDrawable(R.drawable.portrait_default);
    }

    /**
     * 是否还有未加入讨论组的好友
     *
     * @param isLoadPhoto
     *            是否预加载成员头像
     * @return isMoreContacts
     */
    private boolean getMoreContactsToAdd(boolean isLoadPhoto)
    {

        final List<FriendItem> friendsList = OperationFriends.getAllFriendItemsForList(SnApp.getAppContext(), currentUserUid);
        boolean isMoreContacts = false;

        if (isAlreadyRoom)
        {
            // 获取讨论组信息
            MeetingData meetingData = MeetingData.getMeetingData(mRoomJid);
            // Without room data the owner JID and member count keep their old values.
            if (meetingData == null)
            {
                return false;
            }
            roomOwnerJid = meetingData.getOwnerJID();

            // 获取该讨论组成员
            final List<MeetingMembersEntity> membersList = meetingData.getMembersOfMeetingRoom(meetingData.getRoomJID());
            final List<String> friendsJIDInGroup = new Vector<String>();
            if (membersList != null)
            {
                for (final MeetingMembersEntity user : membersList)
                {
                    friendsJIDInGroup.add(user.getJid());// 把列表 里面添加转换成我需要的格式
                    if (isLoadPhoto)
                    {
                        mPhotoContainer.getPhoto(user.getJid(), user.getLocalPhotoPath());
                    }
                }
            }
            // A null member list leaves the count at 0, which hides the remove cell.
            countMembersOfCurrentRoom = friendsJIDInGroup.size();

            // 获取本地好友列表
            final Iterator<FriendItem> friendList = friendsList.iterator();

            // 其他联系人
            while (friendList.hasNext())
            {
                final FriendItem oneFriend = friendList.next();
                // Stops at the first friend whose JID is not among the members. For example,
                // friends {a, b} and members {a} give true once b is reached.
                if (!friendsJIDInGroup.contains(oneFriend.getFriendJID()))
                {
                    isMoreContacts = true;
                    break;
                }
            }
        }
        else
        {
            isMoreContacts = true;
        }

        return isMoreContacts;
    }

    /* 当踢人成功时，从当前成员列表中移除该成员 */
    final void onKickSuccess(int position)
    {
        // position is the index captured when the cell was bound, so the list must be unchanged
        // since the tap or a different row is removed. After removal, kick mode is left and the
        // grid is refreshed, then the notice is written and sysText is reset so the same notice is
        // not sent twice.
        mMembers.remove(position);
        setMoveMemberButton(false);
        refreshGridView(mMembers);
        sendPreSystemMsg(sysText);
        sysText = "";
    }

    /**
     * Builds the kick notice around the member's display name, falling back to the account name
     * from the JID when the name is empty, the same as the label in getView.
     */
    final String prepareKickSystemMsg(MeetingMembersEntity currentMember)
    {
        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append("你将");
        String peopleNickName = currentMember.getName();
        peopleNickName = TextUtils.isEmpty(peopleNickName) ? MemberUtil.getAccountNameFromJid(currentMember.getJid()) : peopleNickName;
        msgBuilder.append(peopleNickName);
        msgBuilder.append("移出了讨论组");
        LogX.d("SYSMSG", "prepareSystemMsg--->create Room-->members.size():" + currentMember.getName());
        LogX.d("SYSMSG", "prepareSystemMsg--->msg:" + msgBuilder);
        return msgBuilder.toString();
    }

    /**
     * Stores the notice as an outgoing message in the room's history, with the room JID as the
     * target and the room owner's JID as the second argument, then marks it delivered. Nothing is
     * written if the room data is missing.
     */
    private void sendPreSystemMsg(String sysMsg)
    {
        MeetingData meetingData = MeetingData.getMeetingData(mRoomJid);
        if (meetingData != null)
        {
            String tagJid = meetingData.getRoomJID();
            String currentUserJid = meetingData.getOwnerJID();
            MessageData send = new MessageData(MessageData.Direction.OUTGOING, tagJid, currentUserJid, sysMsg, true, null);
            MessageData.create(send);
            send.setDeliveryStatus(MessageData.DeliveryStatus.SUCCEED);
        }
    }

    @Override
    public int getCount()
    {
        // Two control cells follow the members. For example, 3 members give 5 cells, where index 3
        // is the add cell and index 4 the remove cell.
        return mMembers.size() + 2;
    }

    @Override
    public Object getItem(final int position)
    {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The owner's cell is TYPE_ADMIN in both modes. Other members are TYPE_KICKED in kick mode
        // and TYPE_NORMAL otherwise, and both control cells are TYPE_NORMAL. Since the result
        // depends on isKickPeople, changing the mode needs a notifyDataSetChanged, which
        // setMoveMemberButton does.
        return position < mMembers.size() ? (
                        mMembers.get(position).getJid().equals(roomOwnerJid) ? TYPE_ADMIN : (isKickPeople ?
                                        TYPE_KICKED :
                                        TYPE_NORMAL)) :
                        TYPE_NORMAL;
    }

    public boolean getMoveMemberButton()
    {
        return isKickPeople;
    }

    public String getOwnerJid()
    {
        return roomOwnerJid;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        final int type;
        CellHolder holder;
        type = getItemViewType(position);
        // A recycled view comes from the same view type, so a layout is inflated only when the
        // grid has no view to reuse.
        if (convertView == null)
        {
            holder = new CellHolder(this);
            switch (type)
            {
                case TYPE_ADMIN:
                    convertView = mInflater.inflate(R.layout.adapter_meeting_admin_gridview, null);
                    break;
                case TYPE_KICKED:
                    convertView = mInflater.inflate(R.layout.adapter_meeting_gridview, null);
                    break;
                case TYPE_NORMAL:
                default:
                    convertView = mInflater.inflate(R.layout.adapter_add_meeting_members, null);
                    break;
            }
            convertView.setTag(holder);
        }
        else
        {
            holder = (CellHolder) convertView.getTag();
        }
        // Views are looked up on every bind, not only after inflating, so all three layouts must
        // contain these ids.
        holder.picture = (CircleView) convertView.findViewById(R.id.member_picture);
        holder.name = (TextView) convertView.findViewById(R.id.member_name);
        holder.kickMemberSample = (RelativeLayout) convertView.findViewById(R.id.member_group_edit);
        // These defaults are reset on every bind because a recycled cell may come from a control
        // position where they were hidden.
        holder.kickMemberSample.setVisibility(View.VISIBLE);
        holder.addMember = (IconText) convertView.findViewById(R.id.add_member);
        holder.addMember.setVisibility(View.GONE);
        if (position < mMembers.size())
        {
            final MeetingMembersEntity currentMember = mMembers.get(position);
            // In kick mode, both the edit area and the photo start a kick of this member at this
            // index.
            if (isKickPeople)
            {
                holder.kickMemberSample.setOnClickListener(new MoveMemberClickListener(this, currentMember, position));
                holder.picture.setOnClickListener(new MoveMemberClickListener(this, currentMember, position));
            }
            holder.name.setVisibility(View.VISIBLE);
            holder.picture.setVisibility(View.VISIBLE);
            // 显示名改成备注或者昵称又或者账号名
            String peopleNickName = currentMember.getName();
            peopleNickName = TextUtils.isEmpty(peopleNickName) ? MemberUtil.getAccountNameFromJid(currentMember.getJid()) : peopleNickName;
            holder.name.setText(peopleNickName);
            // For known friends, presence comes synchronously from FriendsStatus, and grayscale is
            // on when the status is OFFLINE. For others, each bind starts a background thread that
            // sets grayscale later through mHandler.
            if (FriendUtils.isAlreadyFriend(currentMember.getJid()))
            {
                // 获取在线状态
                final boolean isOnline = FriendsStatus.isOnline(currentMember.getJid()) == OnlineStatus.OFFLINE;
                // 显示在线状态
                holder.picture.setGrayscaleMode(isOnline);
            }
            else
            {
                new ThreadStrangerStatusRefresher(this, currentMember.getJid(), holder.picture).start();
            }
            if (isSdcardMount)
            {
                // 重置其成员头像
                CacheableBitmapDrawable bitmapDrawable = mPhotoContainer.getPhoto(currentMember.getJid(), currentMember.getLocalPhotoPath());
                // mPhotoContainer gives a cached drawable or null. Null falls back to the default
                // portrait, the same as when no SD card is mounted.
                if (bitmapDrawable != null)
                {
                    try
                    {
                        holder.picture.setImageDrawable(bitmapDrawable);
                    }
                    catch (Exception e)
                    {
                        LogX.e(tag, e.toString());
                    }
                }
                else
                {
                    holder.picture.setImageDrawable(defaultPeopleDrawable);
                }
            }
            else
            {
                holder.picture.setImageDrawable(defaultPeopleDrawable);
            }
        }
        else if (position == mMembers.size())
        {
            // The add cell hides its edit area in kick mode.
            if (isKickPeople)
            {
                holder.kickMemberSample.setVisibility(View.GONE);
            }
            else
            {
                holder.kickMemberSample.setVisibility(View.VISIBLE);
            }
            holder.name.setVisibility(View.GONE);
            holder.picture.setVisibility(View.VISIBLE);
            if (isClickedAdd)
            {
                holder.addMember.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.addMember.setVisibility(View.VISIBLE);
            }
        }
        else if (position == mMembers.size() + 1)
        {
            // The remove cell shows only when the room has more than one member, the grid is not
            // in kick mode and the current user is the owner. Each later check can only hide it.
            // For example, an owner of a 3-member room sees the minus icon, but a non-owner never
            // does.
            if (countMembersOfCurrentRoom > 1)
            {
                holder.name.setVisibility(View.GONE);
                holder.picture.setVisibility(View.VISIBLE);
                holder.picture.setImageResource(R.drawable.g_btn_subtract_photo_normal);
                holder.kickMemberSample.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.picture.setVisibility(View.GONE);
                holder.name.setVisibility(View.GONE);
                holder.kickMemberSample.setVisibility(View.GONE);
            }
            if (isKickPeople)
            {
                holder.kickMemberSample.setVisibility(View.GONE);
            }
            if (!TextUtils.equals(roomOwnerJid, currentUserJid))
            {
                holder.kickMemberSample.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount()
    {
        return LAST_TYPE + 1;
    }

    public synchronized void modifyLayoutToKick()
    {
        // Works on a newly inflated layout and sets sizes in pixels: a 60x68 photo frame with left
        // gravity and small padding in kick mode, otherwise 60x60, centred with no padding.
        final View view = mInflater.inflate(R.layout.adapter_add_meeting_members, null);
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.head_pic_framelayout);
        final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.member_group_edit);
        if (isKickPeople)
        {
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(60, 68));
            relativeLayout.setGravity(Gravity.LEFT);
            relativeLayout.setPadding(5, 1, 0, 0);
        }
        else
        {
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(60, 60));
            relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            relativeLayout.setPadding(0, 0, 0, 0);
        }
    }

    public synchronized void refreshGridView(List<MeetingMembersEntity> items)
    {
        // Re-reads the owner JID and member count without preloading photos, then swaps the list
        // and notifies, so the next binds see both.
        getMoreContactsToAdd(false);
        mMembers = items;
        notifyDataSetChanged();
    }

    public void setAddSeclection(boolean isClickAdd)
    {
        isClickedAdd = isClickAdd;
    }

    public void setMoveMemberButton(boolean isMoveMember)
    {
        // The XOR is true only when the mode actually changes, so repeated calls with the same
        // value don't rebind the grid.
        boolean isNeedUpdate = isKickPeople ^ isMoveMember;
        isKickPeople = isMoveMember;
        if (isNeedUpdate)
        {
            notifyDataSetChanged();
        }
    }

    public void setOnlineStatus(final HashMap<String, OnlineStatus> onlineStatusMap)
    {
        if (mMembers != null)
        {
            // Locks the list object itself, while the adapter's synchronized methods lock the
            // adapter. So only code that also synchronizes on this list is kept out during the
            // loop.
            synchronized (mMembers)
            {
                for (final MeetingMembersEntity mm : mMembers)
                {
                    mm.setOnlineStatus(MeettingUtils.isOnline(onlineStatusMap, mm.getJid()));
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setOwnerJid(String ownerJid)
    {
        roomOwnerJid = ownerJid;
    }

    public void updateItem()
    {
        notifyDataSetInvalidated();
    }

    public synchronized void updateList(List<MeetingMembersEntity> items)
    {
        // Replaces the list without notifying and without re-reading room data, so the grid shows
        // it only after the next notify.
        mMembers = items;
    }
}
