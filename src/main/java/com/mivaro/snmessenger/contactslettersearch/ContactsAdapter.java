/*
 * Binds a list of ContactsEntity rows into the contact list item layout, with letter group
 * headers, avatars, online-status text and a per-row checkbox whose behaviour depends on an
 * integer mode. The adapter is built either for a GroupMemberList or for another Activity, and
 * that choice decides where tick state is read from and which screen an avatar click opens.
 * getView recycles rows through ViewHolder, loads avatars through PhotoContainer's memory cache
 * and reads tick state from the host's getIsSelected. updateList swaps in a new list, while
 * updateListBySearch filters the current list in place against a saved full copy until an empty
 * query restores it.
 */
package com.mivaro.snmessenger.contactslettersearch;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.contacts.ContactsListActivity;
import com.mivaro.snmessenger.contacts.ServerSearchUtil;
import com.mivaro.snmessenger.contacts.SortKey;
import com.mivaro.snmessenger.friends.FriendsStatus;
import com.mivaro.snmessenger.meetingInfo.GroupMemberList;
import com.mivaro.snmessenger.session.ExpressionSwitch;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.ui.Jumper;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
    private final String      tag                = "ContactsAdapter";
    
    /**
     * Set only by the Activity constructor and null otherwise; getView and IconListener test it
     * against null to tell which host the adapter was built for. Held weakly, so get() can return
     * null once the activity is gone, and callers check for that.
     */
    final WeakReference<Activity> mContext;
    List<ContactsEntity> list               = null;
    /**
     * One holder shared by the whole adapter and reassigned at the start of each getView, so it is
     * only meaningful during that call.
     */
    private ViewHolder viewHolder = null;
    /**
     * Chooses the per-row layout rules in getView's switch; a change made through setMode only
     * shows after the next redraw.
     */
    private int mMode;
    private final LayoutInflater mInflater;
    /**
     * When false, no row shows a letter header, whatever the letters are.
     */
    private boolean isVisibility = false;
    private final ExpressionSwitch mExpressionSwitch;
    /**
     * Recomputed for every row in getView, so it only describes the row being bound.
     */
    private boolean isCurrentUser = false;

    /**
     * Set only by the GroupMemberList constructor and null otherwise; it is the reverse of
     * mContext.
     */
    final WeakReference<GroupMemberList> groupMemberContext;

    /**
     * Told about the contacts a server search finds, when set.
     */
    public static ServerSearchUtil.OnServerSearchListener serverSearchListener = null;

    /**
     * Rows ticked in this adapter, by JID.
     */
    private final HashMap<String, Boolean> isSelected = new HashMap<String, Boolean>();

    /**
     * The whole list while a local search shows part of it; null when no search is active.
     */
    private List<ContactsEntity> mUnfilteredList = null;

    /**
     * Builds the adapter for a GroupMemberList host. mContext is left null, which getView and
     * IconListener read as "group member list".
     */
    public ContactsAdapter(GroupMemberList context, List<ContactsEntity> list, boolean isVisibility, int mode) {
        super();
        mContext = null;
        this.list = list;
        this.isVisibility = isVisibility;
        groupMemberContext = new WeakReference<GroupMemberList>(context);
        mInflater = LayoutInflater.from(context);
        mMode = mode;
        mExpressionSwitch = new ExpressionSwitch();
    }


    /**
     * Builds the adapter for any other Activity; tick state is read from it only when it is a
     * ContactsListActivity.
     */
    public ContactsAdapter(Activity context, List<ContactsEntity> list, boolean isVisibility, int mode) {
        super();
        groupMemberContext = null;
        mContext = new WeakReference<Activity>(context);
        this.list = list;
        this.isVisibility = isVisibility;
        mInflater = LayoutInflater.from(context);
        mMode = mode;
        mExpressionSwitch =new ExpressionSwitch();
    }
    
    /**
     * Avatars are cached in PhotoContainer's shared memory cache, keyed by the local photo path.
     */
    private void addPhotoToMemoryCache(String key, CacheableBitmapDrawable drawable) {
        PhotoContainer.addPhotoToMemoryCache(key, drawable);
    }

    private CacheableBitmapDrawable getPhotoFromMemCache(String path) {
        return PhotoContainer.getPhotoFromMemCache(path);
	}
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
		ContactsEntity entity = list.get(position);
		// Rows whose unBottom flag is set report type 0, the rest type 1; getViewTypeCount must
		// stay above both.
		return entity.unBottom() ? 0 : 1;
	}

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Section index 33 always maps to the top of the list.
        if (sectionIndex == 33) {
            return 0;
        }
        // Compares the section index with the character code of each row's upper-cased first
        // letter and returns the first match plus one. For example, a sectionIndex of 'B' with
        // letters [A, B, B] matches at i = 1 and returns 2.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (sectionIndex == firstChar) {
                return i + 1;
            }
        }

        // No row starts with that letter.
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0; only getPositionForSection maps sections to rows.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // No section labels are offered to the list view.
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactsEntity entity = list.get(position);
        final boolean isEmployee = entity.getIsEmployee();
        isCurrentUser = TextUtils.equals(UserUtils.currentUserJID(), entity.getJid());
        // A recycled row may still carry the visibility and photo of the row it showed before, so
        // every view is reset to its default first; job title and department start hidden and only
        // modes 0 to 2 show them.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.headerIcon.setImageDrawable(null);
            viewHolder.headerIcon.setVisibility(View.VISIBLE);
            viewHolder.tvName.setVisibility(View.VISIBLE);
            viewHolder.tvFriendStatus.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvSignature.setVisibility(View.VISIBLE);
            viewHolder.checkbox.setVisibility(View.VISIBLE);
            viewHolder.itemlayout.setVisibility(View.VISIBLE);
            viewHolder.mJobTitle.setVisibility(View.GONE);
            viewHolder.mDepartmentName.setVisibility(View.GONE);

        } else {
            // First use of this row view: the child views are looked up once and kept in the tag,
            // so later recycles skip findViewById.
            convertView = mInflater.inflate(R.layout.contacts_list_item, null);
            viewHolder = new ViewHolder(this);
            viewHolder.headerIcon = (CircleView) convertView.findViewById(R.id.user_header);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.nickname);
            viewHolder.tvFriendStatus = (IconText) convertView.findViewById(R.id.friend_status);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.tvSignature = (TextView) convertView.findViewById(R.id.signature);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.chkItem);
            viewHolder.itemlayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
            viewHolder.mJobTitle = (TextView) convertView.findViewById(R.id.job_title);
            viewHolder.mDepartmentName = (TextView) convertView.findViewById(R.id.department_name);
            convertView.setTag(viewHolder);

        }
        // A new listener is attached on every bind so the click opens the contact at this row's
        // current position.
        viewHolder.headerIcon.setOnClickListener(new IconListener(this, position));
        if (TextUtils.isEmpty(entity.getItemContents())) {
            viewHolder.tvSignature.setVisibility(View.GONE);
        } else {
            viewHolder.tvSignature.setText(entity.getItemContents());
            viewHolder.tvSignature.setVisibility(View.VISIBLE);
        }

        if (!isVisibility) {
            viewHolder.tvLetter.setVisibility(View.GONE);
        } else {
            // A header is shown only where the letter changes from the row above, which relies on
            // the list being sorted by letter. For letters [A, A, B], rows 0 and 2 show a header
            // and row 1 does not.
            if (position != 0) {
                String lastCatalog = list.get(position - 1).getLetter();
                if (entity.getLetter().equals(lastCatalog)) {
                    viewHolder.tvLetter.setVisibility(View.GONE);
                } else {
                    viewHolder.tvLetter.setVisibility(View.VISIBLE);
                    viewHolder.tvLetter.setText(entity.getLetter());
                }
            } else {
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(entity.getLetter());
            }
        }

        String loacalPath = entity.getLoacalPath();
        
        //设置第三方联系人图片不显示在线状态
        if(isEmployee){
            viewHolder.headerIcon.setGrayscaleMode(entity.getOnline() == FriendsStatus.OnlineStatus.OFFLINE);
        } else {
            viewHolder.headerIcon.setGrayscaleMode(true);
        }
        if (3 == mMode || 3005 == mMode || 4 == mMode) {
            viewHolder.headerIcon.setGrayscaleMode(false);
        }
        if (loacalPath != null) {
        	try {
        		// This marker path means a group row: it gets the group portrait and no status
        		// text.
        		if(TextUtils.equals(loacalPath, "group_default_path")) {
                viewHolder.headerIcon.setImageResource(R.drawable.portrait_group);
                    viewHolder.tvFriendStatus.setVisibility(View.GONE);
        		}else{
        			   viewHolder.tvFriendStatus.setVisibility(View.VISIBLE);
        			   // Without mounted external storage the photo file is not read and the
        			   // default portrait is used.
        			   if (!FileUtil.isSDCARDMounted()) {    
           				 viewHolder.headerIcon.setImageResource(R.drawable.portrait_default);                          
           			   }
        			  else{
                    // The memory cache is checked first; on a miss the file is decoded and, only
                    // if decoding gave a drawable, stored in the cache for the next bind.
                    CacheableBitmapDrawable photoMemCache = getPhotoFromMemCache(loacalPath);
                    if(photoMemCache == null){
                    	CacheableBitmapDrawable decodeImageUri = PhotoContainer.decodeImageUri2(loacalPath);
                        if(decodeImageUri!=null){
                        	addPhotoToMemoryCache(loacalPath,decodeImageUri);
                        		photoMemCache = decodeImageUri;
                              }
                    	}
                    if(photoMemCache!=null){
                   					viewHolder.headerIcon.setImageDrawable(photoMemCache);
                   				}else{
                   					 viewHolder.headerIcon.setImageResource(R.drawable.portrait_default);
                   					
                   				}
        				}
        		}
			} catch (Exception e) {
				viewHolder.headerIcon.setImageResource(R.drawable.portrait_default);
				LogX.e(tag, e.toString());
			}
            } else {
                viewHolder.tvFriendStatus.setVisibility(View.VISIBLE);
                    viewHolder.headerIcon.setImageResource(R.drawable.portrait_default);
                }

        viewHolder.tvName.setText(entity.getName());
        // In mode 5 the current user's own row shows the app's login state instead of the row's
        // stored online status.
        if(mMode == 5 && isCurrentUser){
            if(SnApp.getApplication().isLoginOK()){
                viewHolder.tvFriendStatus.setText(R.string.ttf_pc);
            }else{
                viewHolder.tvFriendStatus.setText(R.string.ttf_status_off_line);
            }
        }else{
            FriendsStatus.OnlineStatus status = entity.getOnline();
            LogX.d(tag, "----status-->"+status+"---name--->"+entity.getName());
            // Non-employees get empty status text; employees get text for each known OnlineStatus,
            // with ONLINE shown like PC_ONLY and anything unmatched shown as offline.
            if(!isEmployee){
                viewHolder.tvFriendStatus.setText("");
            }else if(FriendsStatus.OnlineStatus.BOTH == status){
                viewHolder.tvFriendStatus.setText(R.string.ttf_mobile_pc);
            }else if(FriendsStatus.OnlineStatus.PC_ONLY == status){
                viewHolder.tvFriendStatus.setText(R.string.ttf_pc);
            }else if(FriendsStatus.OnlineStatus.MOBILE_ONLY == status){
                viewHolder.tvFriendStatus.setText(R.string.ttf_mobile);
            }else if(FriendsStatus.OnlineStatus.ANDROID_ONLY == status){
                viewHolder.tvFriendStatus.setText(R.string.ttf_android);
            }else if(FriendsStatus.OnlineStatus.IPHONE_ONLY == status){
                viewHolder.tvFriendStatus.setText(R.string.ttf_iphone);
            }else if(FriendsStatus.OnlineStatus.PC_AND_ANDROID == status){
                viewHolder.tvFriendStatus.setText(R.string.ttf_pc_android);
            }else if(FriendsStatus.OnlineStatus.PC_AND_IPHONE == status){
                viewHolder.tvFriendStatus.setText(R.string.ttf_pc_iphone);
            } else if(FriendsStatus.OnlineStatus.ONLINE == status) {
                viewHolder.tvFriendStatus.setText(R.string.ttf_pc);
            }else{
                viewHolder.tvFriendStatus.setText(R.string.ttf_status_off_line);
            }
        }

        
        // The mode decides which of status text, signature and checkbox stay visible, and where
        // tick state comes from. Modes not listed hide the checkbox.
        switch (mMode) {
        case 3:
            viewHolder.tvFriendStatus.setVisibility(View.GONE);
            viewHolder.checkbox.setVisibility(View.GONE);
            break;
        case 4:
            viewHolder.checkbox.setVisibility(View.GONE);
            viewHolder.tvFriendStatus.setVisibility(View.GONE);
            break;
        
        case 0:
        case 1:
        case 2:
            viewHolder.mJobTitle.setVisibility(View.VISIBLE);
            viewHolder.mDepartmentName.setVisibility(View.VISIBLE);
            viewHolder.mJobTitle.setText(entity.getJobTitle());
            viewHolder.mDepartmentName.setText(entity.getDepartmentName());
            viewHolder.tvFriendStatus.setVisibility(View.GONE);
            // Built for a GroupMemberList: the checkbox is shown, but its checked state is left as
            // the recycled row had it.
            if (null == mContext) {
                viewHolder.tvSignature.setVisibility(View.GONE);
                viewHolder.checkbox.setVisibility(View.VISIBLE);
            } else {
                Activity temContext = mContext.get();
                // Tick state is read from the ContactsListActivity, not from this adapter's own
                // isSelected map.
                if (temContext != null && temContext instanceof ContactsListActivity) {
                    ContactsListActivity context = (ContactsListActivity) temContext;
                    viewHolder.tvSignature.setVisibility(View.GONE);
                    viewHolder.checkbox.setVisibility(View.VISIBLE);
                    // When opened from meeting info, existing group members are shown ticked and
                    // disabled so they cannot be unticked; everyone else follows the activity's
                    // selection.
                    if (ContactsListActivity.getFromMeetingInfo()) {
                        if (entity.isGroupMember()) {
                            viewHolder.checkbox.setBackgroundResource(R.drawable.ic_checkbox_selected);
                            viewHolder.checkbox.setEnabled(false);
                            viewHolder.checkbox.setChecked(true);
                        } else {
                            viewHolder.checkbox.setBackgroundResource(R.drawable.g_checkbox);
                            viewHolder.checkbox.setEnabled(true);
                            viewHolder.checkbox.setChecked(context.getIsSelected(entity.getJid()));
                        }
                    } else {
                        viewHolder.checkbox.setChecked(context.getIsSelected(entity.getJid()));
                    }
                }
            }
            break;

        case 1002:
            viewHolder.checkbox.setVisibility(View.GONE);
            break;

        case 5:
            // The current user's own row gets no checkbox in mode 5; other rows take tick state
            // from the GroupMemberList host.
            if (isCurrentUser) {
                viewHolder.checkbox.setVisibility(View.GONE);
            } else {
                viewHolder.checkbox.setVisibility(View.VISIBLE);
                GroupMemberList context = groupMemberContext.get();
                if (context != null) {
                    viewHolder.checkbox.setChecked(context.getIsSelected(entity.getJid()));
                }
            }
            viewHolder.tvSignature.setVisibility(View.GONE);
            viewHolder.tvFriendStatus.setVisibility(View.VISIBLE);
            break;

        case 3005:
            viewHolder.tvFriendStatus.setVisibility(View.GONE);
            viewHolder.tvSignature.setVisibility(View.GONE);
            viewHolder.checkbox.setVisibility(View.VISIBLE);

            // Mode 3005 reads tick state from whichever host the adapter was built with.
            if (null != groupMemberContext) {
                GroupMemberList context = groupMemberContext.get();
                if (context != null) {
                    viewHolder.checkbox.setChecked(context.getIsSelected(entity.getJid()));
                }
            } else {
                Activity temContext = mContext.get();
                if (temContext != null && temContext instanceof ContactsListActivity) {
                    ContactsListActivity context = (ContactsListActivity) temContext;
                    viewHolder.checkbox.setChecked(context.getIsSelected(entity.getJid()));
                }
            }
            break;
        default:
            viewHolder.checkbox.setVisibility(View.GONE);
            break;
        }
        
        return convertView;
    }

	@Override
	public int getViewTypeCount() {
		// Matches the two values getItemViewType returns, so the list keeps separate recycle pools
		// for the two row types.
		return IMsgViewType.TYPE_MAX_COUNT;
	}
    public void setMode(int mode) {
        // Only affects rows bound afterwards; call updateItem to redraw the visible ones.
        mMode = mode;
    }
    public void updateItem() {
        this.notifyDataSetChanged();
    }
    public synchronized void updateList(List<ContactsEntity> list) {
        // A new list ends any local search, so the saved full copy is dropped; otherwise a later
        // search would filter the old contacts.
        this.list = list;
        mUnfilteredList = null;
        this.notifyDataSetChanged();
    }

    public Map<String, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Local search: narrows the shown list, in place, to the contacts whose name, sort key or
     * account contains the query (ignoring case); an empty query gives the whole list back. The
     * list object stays the one the host reads rows from.
     */
    public synchronized void updateListBySearch(int searchType, String query) {
        // The full list is copied only on the first search call; later calls keep filtering that
        // same copy, so narrowing "a" to "al" still searches every contact.
        if (mUnfilteredList == null) {
            mUnfilteredList = new ArrayList<ContactsEntity>(list);
        }
        // The list is changed in place, so a host holding the same list object sees the filtered
        // rows too.
        list.clear();
        // An empty query puts every saved contact back and ends the search, so the next query
        // takes a fresh copy.
        if (TextUtils.isEmpty(query)) {
            list.addAll(mUnfilteredList);
            mUnfilteredList = null;
        } else {
            // Lower-cases the query, name, sort key and the part StringUtils.parseName takes from
            // the JID with the default locale, so matching ignores case. For example, the query
            // "Al" keeps a contact named "alice".
            String key = query.toLowerCase(Locale.getDefault());
            for (ContactsEntity entity : mUnfilteredList) {
                String name = entity.getName() == null ? "" : entity.getName().toLowerCase(Locale.getDefault());
                String sortKey = SortKey.getSortKeyByName(entity.getName());
                sortKey = sortKey == null ? "" : sortKey.toLowerCase(Locale.getDefault());
                String account = entity.getJid() == null ? "" : StringUtils.parseName(entity.getJid()).toLowerCase(Locale.getDefault());
                if (name.contains(key) || sortKey.contains(key) || account.contains(key)) {
                    list.add(entity);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 消息ItemView类型 TYPE_MAX_COUNT(item的类型总数)必须是实际类型数目
     */
    interface IMsgViewType {

        // 普通
        static final int IMVT_NOT_BOTTOM = 0;
        /**
         * getItemViewType returns 0 for rows whose unBottom flag is set and 1 for the rest.
         */
        static final int IMVT_IS_BOTTOM = 1;
    
        // 最大(不是类型，只是告诉系统支付全部类型数目)
        static final int TYPE_MAX_COUNT = IMVT_IS_BOTTOM + 1;
    }

    /**
     * Opens the details screen for the row whose position was captured when the row was bound.
     */
    static class IconListener implements View.OnClickListener {
        final ContactsAdapter adapter;
        private final int     position;

        public IconListener(ContactsAdapter contactsAdapter, int position) {
            adapter = contactsAdapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The entity is read from the adapter's list when the click happens, so a list changed
            // since binding gives the row now at that position.
            ContactsEntity entity = adapter.list.get(position);
            String localPath = entity.getLoacalPath();
            Activity activity;
            // With no mContext the adapter belongs to a group member list, so that list is used to
            // start the new screen.
            if (adapter.mContext == null) { // 群成员详情
                activity = adapter.groupMemberContext.get();
            } else {
                activity = adapter.mContext.get();
            }
            // Group rows and a host that is already gone do nothing. A contact without a JID opens
            // the employee info screen, any other the user info screen.
            if (!TextUtils.equals("group_default_path", localPath) && activity != null) {
                String jid = entity.getJid();
                if (TextUtils.isEmpty(jid)) {
                    Jumper.jump2EmployeeInfoActivity(activity, entity);
                } else {
                    Jumper.jump2UserInfoActivity(activity, jid, entity);
                }
            }
        }
    }

    /**
     * Caches the child views of one row; stored as the row view's tag and fetched again when the
     * row is recycled.
     */
    public static class ViewHolder {
        final ContactsAdapter adapter;
        CircleView    headerIcon;
        TextView      tvName;
        TextView      tvLetter;
        public TextView      tvSignature;
        public CheckBox      checkbox;
        public RelativeLayout itemlayout;
        public TextView mJobTitle;
        public TextView mDepartmentName;
        IconText tvFriendStatus;
    
        public ViewHolder(ContactsAdapter contactsAdapter) {
            super();
            adapter = contactsAdapter;
        }
    }

}
