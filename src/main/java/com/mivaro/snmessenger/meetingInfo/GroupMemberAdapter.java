/*
 * Builds the rows of a group member list from a shared list of ContactsEntity objects, choosing
 * avatar, online-status text, letter header, owner badge and checkbox from each entry and from an
 * integer display mode. The room owner's JID is read once from MeetingData when the adapter is
 * created and compared in every row. Each bind attaches new listeners that capture the row
 * position: tapping the avatar opens a contact or employee info screen, and the delete button runs
 * NewDeleteFriendCommand, whose result reaches ResultHandler. On success ResultHandler removes
 * that position from the same list and redraws. The owning activity is held only weakly, so every
 * use checks it for null first.
 */
package com.mivaro.snmessenger.meetingInfo;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.command.NewDeleteFriendCommand;
import com.mivaro.snmessenger.contacts.ContactsListActivity;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.friends.FriendsStatus;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.ui.Jumper;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter implements SectionIndexer {
    private final LayoutInflater mInflater;
    private final String tag = "GroupMemberAdapter";
    /**
     * Shared by getView, both listeners and ResultHandler; ResultHandler removes entries from it
     * and updateList swaps in a new list.
     */
    protected List<ContactsEntity> list = null;
    private boolean isVisibility = false;
    /**
     * Weak so that the adapter and its pending handlers do not keep a closed activity alive; the
     * activity also supplies checkbox selection state.
     */
    final WeakReference<GroupMemberList> groupMemberContext;
    /**
     * Chooses the row layout variant; getView handles 0–5, 1002 and 3005, and any other value
     * hides the checkbox.
     */
    private int mMode;
    public GroupMemberAdapter(GroupMemberList ac, List<ContactsEntity> list,
                              boolean isVisibility, int mode, String roomJID) {
        this.list = list;
        this.isVisibility = isVisibility;
        groupMemberContext = new WeakReference<>(ac);
        mInflater = LayoutInflater.from(ac);
        mMode = mode;
        // With no room JID, or no MeetingData for it, mRoomOwnerJID keeps its null default.
        if (!TextUtils.isEmpty(roomJID)) {
            MeetingData data = MeetingData.getMeetingData(roomJID);
            if (data != null) {
                // The field's explicit null initializer, although written further down, runs
                // before this constructor body, so this assignment is not overwritten.
                mRoomOwnerJID = data.getOwnerJID();
            }
        }
    }

    /**
     * 添加图片到内存缓存 <br/>
     *
     * @param key
     * @param drawable
     */
    private void addPhotoToMemoryCache(String key,
                                       CacheableBitmapDrawable drawable) {
        PhotoContainer.addPhotoToMemoryCache(key, drawable);
    }

    /**
     * 从内存缓存中获取图片<br/>
     * <p>
     * 从内存缓存中获取图片
     * </p>
     *
     * @param key 缓存图片的键值
     * @return CacheableBitmapDrawable
     */
    private CacheableBitmapDrawable getPhotoFromMemCache(String key) {
        return PhotoContainer.getPhotoFromMemCache(key);
    }

    /**
     * 当前条目是否为当前用户
     */
    private boolean isCurrentUser = false;

    /**
     * 当前群的群主
     */
    private String mRoomOwnerJID = null;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ContactsEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Yields 0 or 1, both below TYPE_MAX_COUNT (3), as ListView requires for recycling by
        // type.
        if (list.get(position).unBottom()) {
            return IMsgViewType.IMVT_NOT_BOTTOM;
        } else {
            return IMsgViewType.IMVT_IS_BOTTOM;
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // The '!' section always maps to the first row.
        if (section == '!') {
            return 0;
        }
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getLetter();
            // Returns the first row whose letter, upper-cased, starts with the section character;
            // for example section 'B' with letters "#", "A", "b" gives 2. Each letter must be
            // non-empty, because charAt(0) throws on an empty string.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        // -1 means no row starts with that section character.
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position is reported as section 0, and getSections returns null.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return IMsgViewType.TYPE_MAX_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactsEntity mContentItem = list.get(position);
        boolean isEmployee = mContentItem.getIsEmployee();
        // Stored in a field that is recomputed on every bind, so it reflects only the row
        // currently being bound.
        isCurrentUser = TextUtils.equals(UserUtils.currentUserJID(),
                mContentItem.getJid());
        boolean isRoomOwner = TextUtils.equals(mContentItem.getJid(),
                mRoomOwnerJID);
        ViewHolder viewHolder = null;

        View view;
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
            // Clears the recycled avatar first so the previous member's picture is not shown if
            // the loading steps below fail.
            viewHolder.headerIcon.setImageDrawable(null);
        } else {
            if (LogX.isLoggable()) {
                LogX.d("contacts_list_item");
            }

            // Inflated without a parent; each of the view lookups happens only once per new row
            // and is then reused through the tag.
            view = mInflater.inflate(R.layout.contacts_list_item_admin, null);
            viewHolder = new ViewHolder(this);
            viewHolder.headerIcon = (CircleView) view
                    .findViewById(R.id.user_header);
            viewHolder.tvName = (TextView) view.findViewById(R.id.nickname);
            viewHolder.tvFriendStatus = (IconText) view
                    .findViewById(R.id.friend_status);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.tvSignature = (TextView) view
                    .findViewById(R.id.signature);
            viewHolder.checkbox = (CheckBox) view.findViewById(R.id.chkItem);
            viewHolder.itemlayout = (RelativeLayout) view
                    .findViewById(R.id.itemLayout);
            viewHolder.bt = (Button) view.findViewById(R.id.delbt);
            viewHolder.adminIcon = (IconText) view
                    .findViewById(R.id.member_group_admin);
            view.setTag(viewHolder);
        }

        // INVISIBLE rather than GONE keeps the layout width the same for owner and non-owner rows.
        if (isRoomOwner) {
            viewHolder.adminIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.adminIcon.setVisibility(View.INVISIBLE);
        }

        // New listeners are made on every bind so that they hold this row's current position.
        viewHolder.headerIcon.setOnClickListener(new IconListener(this, position));

        viewHolder.bt.setOnClickListener(new BtListener(this, position, this));

        if (mContentItem.getItemContents() != null
                && !TextUtils.isEmpty(mContentItem.getItemContents())) {
            viewHolder.tvSignature.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvSignature.setVisibility(View.GONE);
        }

        // Headers appear only when isVisibility is set. Position 0 never shows one and position 1
        // always does. A later row shows one only when its letter differs from the row above:
        // letters A, A, B at positions 1, 2, 3 give headers at 1 and 3.
        if (!isVisibility) {
            viewHolder.tvLetter.setVisibility(View.GONE);
        } else {
            if (position == 0) {
                viewHolder.tvLetter.setVisibility(View.GONE);
            } else if (position == 1) {
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(mContentItem.getLetter());
            } else {
                String previewStr = list.get(position - 1).getLetter();
                if (mContentItem.getLetter().equals(previewStr)) {
                    viewHolder.tvLetter.setVisibility(View.GONE);
                } else {
                    viewHolder.tvLetter.setVisibility(View.VISIBLE);
                    viewHolder.tvLetter.setText(mContentItem.getLetter());
                }
            }
        }
        String photoUrl = mContentItem.getLoacalPath();
        // 离线:显示灰色
        boolean offLine = (mContentItem.getOnline() == FriendsStatus.OnlineStatus.OFFLINE);
        // Offline members are drawn in grayscale, but modes 3, 3005 and 4 turn this off again just
        // below.
        viewHolder.headerIcon.setGrayscaleMode(offLine);

        if (3 == mMode
                || 3005 == mMode
                || 4 == mMode) {
            // 这些模式下头像不置灰
            viewHolder.headerIcon.setGrayscaleMode(false);
        }
        if (photoUrl != null) {
            try {
                // "group_default_path" marks a group entry: it gets the group portrait and no
                // status label.
                if (TextUtils.equals("group_default_path", photoUrl)) {
                    // 群组头像
                    viewHolder.headerIcon
                            .setImageResource(R.drawable.portrait_group);
                    viewHolder.tvFriendStatus.setVisibility(View.GONE);
                } else {
                    viewHolder.tvFriendStatus.setVisibility(View.VISIBLE);
                    if (!FileUtil.isSDCARDMounted()) {
                        viewHolder.headerIcon
                                .setImageResource(R.drawable.portrait_default);
                    } else {
                        // Looks in the memory cache first, decodes from the path only on a miss,
                        // and caches the decode only when it succeeded.
                        CacheableBitmapDrawable c = getPhotoFromMemCache(photoUrl);
                        if (c == null) {
                            c = PhotoContainer.decodeImageUri2(photoUrl);
                            if (c != null) {
                                addPhotoToMemoryCache(photoUrl, c);
                            }
                        }
                        if (c != null) {
                            viewHolder.headerIcon.setImageDrawable(c);
                        } else {
                            viewHolder.headerIcon
                                    .setImageResource(R.drawable.portrait_default);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while loading falls back to the default portrait instead of leaving
                // the avatar empty.
                viewHolder.headerIcon
                        .setImageResource(R.drawable.portrait_default);
                LogX.e(tag, e.toString());
            }
        } else {
            viewHolder.tvFriendStatus.setVisibility(View.VISIBLE);
            viewHolder.headerIcon
                    .setImageResource(R.drawable.portrait_default);
        }

        viewHolder.tvName.setText(mContentItem.getName());

        // In mode 5 the current user's own row shows PC or offline depending on the app login
        // state, not on the entry's status.
        if (mMode == 5 && isCurrentUser) {

            if (SnApp.getApplication().isLoginOK()) {
                viewHolder.tvFriendStatus.setText(R.string.ttf_pc);
            } else {
                viewHolder.tvFriendStatus.setText(R.string.ttf_status_off_line);
            }

        } else {
            FriendsStatus.OnlineStatus status = mContentItem.getOnline();
            LogX.d("GroupMemberList", "----status-->" + status + "---name--->"
                    + mContentItem.getName());
            // Non-employees get no status text. Employees get one label per OnlineStatus value;
            // plain ONLINE shares the PC label, and any unmatched status reads as offline.
            if (!isEmployee) {
                viewHolder.tvFriendStatus.setText("");
            } else if (FriendsStatus.OnlineStatus.BOTH == status) {
                viewHolder.tvFriendStatus.setText(R.string.ttf_mobile_pc);
            } else if (FriendsStatus.OnlineStatus.PC_ONLY == status) {
                viewHolder.tvFriendStatus.setText(R.string.ttf_pc);
            } else if (FriendsStatus.OnlineStatus.MOBILE_ONLY == status) {
                viewHolder.tvFriendStatus.setText(R.string.ttf_mobile);
            } else if (FriendsStatus.OnlineStatus.ANDROID_ONLY == status) {
                viewHolder.tvFriendStatus.setText(R.string.ttf_android);
            } else if (FriendsStatus.OnlineStatus.IPHONE_ONLY == status) {
                viewHolder.tvFriendStatus.setText(R.string.ttf_iphone);
            } else if (FriendsStatus.OnlineStatus.PC_AND_ANDROID == status) {
                viewHolder.tvFriendStatus.setText(R.string.ttf_pc_android);
            } else if (FriendsStatus.OnlineStatus.PC_AND_IPHONE == status) {
                viewHolder.tvFriendStatus.setText(R.string.ttf_pc_iphone);
            } else if (FriendsStatus.OnlineStatus.ONLINE == status) {
                viewHolder.tvFriendStatus.setText(R.string.ttf_pc);
            } else {
                viewHolder.tvFriendStatus.setText(R.string.ttf_status_off_line);
            }
        }

        // The color is set on every bind, so recycled rows never keep a color set elsewhere.
        viewHolder.tvFriendStatus.setTextColor(SnApp.getAppContext().getResources().getColor(R.color.mid_gray));
        viewHolder.tvSignature.setText(mContentItem.getItemContents());

        switch (mMode) {
            case 0:
            case 1:
            case 2:
                // Modes 0–2 leave the checkbox visibility as the layout or the recycled row
                // already had it.
                break;
            case 5:
                // The current user cannot select themselves, so their checkbox is hidden; if the
                // activity is gone, the recycled checkbox keeps its old checked state.
                if (isCurrentUser) {
                    viewHolder.checkbox.setVisibility(View.GONE);
                } else {
                    viewHolder.checkbox.setVisibility(View.VISIBLE);
                    GroupMemberList activity = groupMemberContext.get();
                    if (activity != null) {
                        boolean isSelected = activity
                                .getIsSelected(mContentItem.getJid());
                        viewHolder.checkbox.setChecked(isSelected);
                    }
                }

                // These visibility settings come after the photo branches above and override what
                // they set for the status and signature views.
                viewHolder.tvSignature.setVisibility(View.GONE);
                viewHolder.tvFriendStatus.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 4:
                viewHolder.checkbox.setVisibility(View.GONE);
                viewHolder.tvFriendStatus.setVisibility(View.GONE);
                break;
            case 3005:
                // Selection mode without status or signature; the checked state again comes from
                // the activity by JID.
                viewHolder.checkbox.setVisibility(View.VISIBLE);
                viewHolder.tvFriendStatus.setVisibility(View.GONE);
                viewHolder.tvSignature.setVisibility(View.GONE);
                GroupMemberList activity = groupMemberContext.get();
                if (activity != null) {
                    boolean isSelected = activity.getIsSelected(mContentItem.getJid());
                    viewHolder.checkbox.setChecked(isSelected);
                }
                break;
            case 1002:
                viewHolder.checkbox.setVisibility(View.GONE);
                break;
            default:
                viewHolder.checkbox.setVisibility(View.GONE);
                break;
        }
        return view;
    }

    /**
     * 设置各种展示模式
     *
     * @param _mMode
     */
    public void setMode(int _mMode) {
        // Only stores the mode; rows change on the next notifyDataSetChanged, for example through
        // updateItem.
        mMode = _mMode;
    }

    /**
     * UI刷新
     */
    public void updateItem() {
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the list reference rather than copying it, so later removals by ResultHandler act
     * on the caller's list.
     */
    public synchronized void updateList(List<ContactsEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    static class BtListener implements View.OnClickListener {
        final GroupMemberAdapter adapter;
        private final int position;
        private final ResultHandler handler;

        BtListener(GroupMemberAdapter adapter, int position,
                   GroupMemberAdapter groupMemberAdapter) {
            this.adapter = adapter;
            this.position = position;
            // Each listener owns its own handler, bound to the same row position, so a delete
            // result removes the row that was tapped.
            handler = new ResultHandler(groupMemberAdapter, position);
        }

        @Override
        public void onClick(View v) {
            // Stops any running ContactsListActivity transition animation before the row changes.
            if (ContactsListActivity.getTranAnimation() != null) {
                ContactsListActivity.getTranAnimation().cancel();
            }
            // The button is hidden before the checks below, so it stays hidden even when the
            // delete is refused.
            v.setVisibility(View.GONE);
            ContactsEntity entity = adapter.list.get(position);
            String jid = entity.getJid();
            // Entries whose JID node equals SpecialContacts.BEAN_JID_NODE are silently skipped.
            if (TextUtils.equals(SpecialContacts.BEAN_JID_NODE,
                    StringUtils.parseName(jid))) {
                return;
            }
            // The current user cannot delete themselves; the toast appears only while the activity
            // still exists.
            if (TextUtils.equals(UserUtils.currentUserJID(), jid)) {
                Activity activity = adapter.groupMemberContext.get();
                if (activity != null) {
                    Toast.makeText(activity, R.string.can_not_del_yourself,
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // The result comes back asynchronously as a message to handler.
            new NewDeleteFriendCommand(jid, handler).execute();
        }
    }

    /**
     * 列表项展示类型 <br/>
     *
     */
    interface IMsgViewType {
        int IMVT_NOT_BOTTOM = 0;
        int IMVT_IS_BOTTOM = 1;
        /**
         * Evaluates to 3, one more than the two row types actually returned.
         */
        int TYPE_MAX_COUNT = IMVT_IS_BOTTOM + 2;
    }

    static class IconListener implements View.OnClickListener {
        final GroupMemberAdapter adapter;
        private final int position;

        IconListener(GroupMemberAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ContactsEntity entity = adapter.list.get(position);
            String photoUrl = entity.getLoacalPath();
            Activity context = adapter.groupMemberContext.get();
            // Group entries and a closed activity do nothing; entries with an empty JID open the
            // employee screen and all others open the user info screen.
            if (!TextUtils.equals("group_default_path", photoUrl)
                    && context != null) {
                String jid = entity.getJid();
                if (TextUtils.isEmpty(jid)) {
                    // 查看员工信息
                    Jumper.jump2EmployeeInfoActivity(context, entity);
                } else {
                    // 查看联系人信息
                    Jumper.jump2UserInfoActivity(context, jid, entity);
                }
            }
        }
    }

    static class ResultHandler extends Handler {
        protected final WeakReference<GroupMemberAdapter> mActivity;
        private final int position;

        ResultHandler(GroupMemberAdapter mActivity, int position) {
            this.mActivity = new WeakReference<>(mActivity);
            this.position = position;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (LogX.isLoggable()) {
                LogX.d("ResultHandler", "ResultHandler.handleMessage = " + msg.what);
            }

            // Returns quietly if the adapter has already been garbage collected.
            GroupMemberAdapter groupMemberAdapter = mActivity.get();
            if (groupMemberAdapter == null) {
                return;
            }

            switch (msg.what) {
                case FriendUtils.MSG_DEL_OR_MODI_SUCCESS:
                    String result = SnApp.getAppContext().getResources().getString(R.string.deletesuc);
                    // Raises the app-wide flag that a contact was deleted before the user is told.
                    SnApp.setHasContactsDelete(true);

                    Toast.makeText(SnApp.getAppContext(), result, Toast.LENGTH_SHORT).show();
                    // Removes the entry at the position captured when the row was bound, then
                    // redraws the list.
                    groupMemberAdapter.list.remove(position);
                    groupMemberAdapter.updateItem();
                    break;
                case FriendUtils.MSG_DEL_OR_MODI_FAILURE:
                    // On failure the list is left unchanged and only a toast is shown.
                    result = SnApp.getAppContext().getResources().getString(R.string.deletefai);
                    Toast.makeText(SnApp.getAppContext(), result, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Caches one row's child views in its tag so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        CircleView headerIcon;
        TextView tvName;
        TextView tvLetter;
        IconText tvFriendStatus;
        TextView tvSignature;
        public CheckBox checkbox;
        public RelativeLayout itemlayout;
        public Button bt;
        public IconText adminIcon;
        final GroupMemberAdapter adapter;

        public ViewHolder(GroupMemberAdapter groupMemberAdapter) {
            this.adapter = groupMemberAdapter;
        }
    }
}
