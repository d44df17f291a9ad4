/*
 * Shows search results as an expandable list: group titles in mGroups pair by index with the
 * SearchBean lists in mMembers, and each group header shows its child count. getChildView reuses
 * or inflates a row, resets its widgets, then fills it by bean.type: 1 friendItem, 2 group, 3
 * msgData, 4 and 6 emp, 5 org. Each bound row stores a jid in its ChildHolder tag, which
 * getJidOnClick reads back. Row clicks go to the listener from setCustomListItemOnClicker when one
 * is set, or else to a per-type jump. setMode(1) hides the action buttons. Both setters only
 * affect rows bound after the call.
 */
package com.mivaro.snmessenger.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.command.AddFrdHandler;
import com.mivaro.snmessenger.command.NewAddFriendCommand;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.AtSpannableString;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.receiver.util.MessageProcessingThread;
import com.mivaro.snmessenger.search.Entitys.Organize;
import com.mivaro.snmessenger.search.Entitys.SearchBean;
import com.mivaro.snmessenger.session.ExpressionSwitch;
import com.mivaro.snmessenger.session.FriendPhotoContainer;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.session.SessionListActivity;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.ui.Jumper;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the caller's group and member lists by reference, so a change to them shows once the list
 * redraws. The two lists must keep the same length and order, because each member list is found by
 * its group's index.
 */
final class TabSearchResultAdapter extends BaseExpandableListAdapter {

	private final String tag = "SearchResultAdapter";
	/**
	 * These empty defaults are replaced by the constructor arguments.
	 */
	private List<String> mGroups = new ArrayList<String>();
	private List<List<SearchBean>> mMembers = new ArrayList<List<SearchBean>>();
	private LayoutInflater mInflater = null;
	/**
	 * Held weakly and used only to inflate group headers in getGroupView.
	 */
	private final WeakReference<Context> mContext;
	/**
	 * When this is 1, the last step of getChildView hides the invite, add-friend and send-message
	 * buttons on every child row. Any other value leaves the buttons as each type's branch set
	 * them.
	 */
	private int mMode = 0;

	/**
	 * Photo cache used only for the avatar of one-to-one chat-history rows.
	 */
	private final FriendPhotoContainer mPhotoContainer = new FriendPhotoContainer();

	/**
	 * Its replace is applied to chat-history message text just before display.
	 */
	private final ExpressionSwitch mExpressionSwitch = new ExpressionSwitch();

	public TabSearchResultAdapter(Context context, List<String> groups,
			List<List<SearchBean>> members) {

		mContext = new WeakReference<>(context);
		mInflater = LayoutInflater.from(context);
		mGroups = groups;
		mMembers = members;
	}

	/**
	 * Indexes with no bounds check, so a bad position throws IndexOutOfBoundsException.
	 */
	@Override
	public final Object getChild(int groupPosition, int childPosition) {

		return mMembers.get(groupPosition).get(childPosition);
	}

	/**
	 * The id is only the position within the group, so ids in different groups can be equal.
	 */
	@Override
	public final long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}
	
	/**
	 * Fills a chat-history row. All three action buttons are hidden and the timestamp is shown.
	 * The name falls back to a fixed label for a group chat with no contact. The avatar and the
	 * body text are then chosen in the steps below.
	 */
	private void initChatHistoryItem(ChildHolder holder, MessageData data){
		
		holder.addToContact.setVisibility(View.GONE);
		holder.sendMsg.setVisibility(View.GONE);
		holder.invite.setVisibility(View.GONE);
		
		holder.mTimestamp.setVisibility(View.VISIBLE);
		holder.mTimestamp.setText(data.getTimestampString());
		boolean isGroupChat = data.isGroupChat();
		
		String content = data.getMessageBody();
		content = MessageProcessingThread.html2Text(content, true);

		String toName = data.getContact();
		// The same fallback label is applied again in the row click handler, so the shown name and
		// the session opened by a click stay in step.
		if( isGroupChat && TextUtils.isEmpty(toName) )
		{
			toName = "讨论组";
		}

		holder.tvName.setText(toName);
		holder.tvDuty.setText("");

		if (data.isGroupChat()) {
			holder.headIcon.setImageResource(R.drawable.portrait_group);
		} 
		else 
		{
			// The photo cache is asked only when external storage is mounted. Otherwise the
			// default portrait is used.
			if (FileUtil.isSDCARDMounted())
			{
				CacheableBitmapDrawable drawable = mPhotoContainer.getPhoto(data.getUser(),null);
				if (drawable != null) 
				{
					// A failure here is ignored, so a reused row keeps the null drawable set
					// during the reset in getChildView.
					try 
					{
						holder.headIcon.setImageDrawable(drawable);
					} 
					catch (Exception e) 
					{
	
					}
				} 
				else 
				{
					// With no cached photo, notice messages get the notice portrait and other
					// messages get the default.
					if(data.isMsgOfNotice())
					{
						holder.headIcon.setImageResource(R.drawable.portrait_notice);
					}
					else
					{
						holder.headIcon.setImageResource(R.drawable.portrait_default);
					}
				}
			}
			else
			{
				holder.headIcon.setImageResource(R.drawable.portrait_default);
			}
			
			// Runs after the photo choice, so the special contact's portrait always wins for that
			// jid.
			String jid = data.getUser();
			if (TextUtils.equals(SpecialContacts.BEAN_JID_NODE, StringUtils.parseName(jid)))
			{
				holder.headIcon.setImageResource(R.drawable.portrait_douya);
			}
		}
		
		// An empty body hides the content line instead of showing a blank one.
		if (TextUtils.isEmpty(content)) 
		{
			holder.tvContent.setVisibility(View.GONE);
		}
		else
		{
			holder.tvContent.setVisibility(View.VISIBLE);
			// The body goes through three steps in order: HTML is stripped to text, the at-span
			// string is built with the active session activity, and then expression replacement is
			// applied.
			AtSpannableString content2 = new AtSpannableString(SessionListActivity.getActivateActivity(),content);
			String contentStr = content2.getAtStringSpan().toString();
			holder.tvContent.setText(mExpressionSwitch.replace(contentStr));
		}
	}
	
	/**
	 * Fills a friend row, where send-message is the only action button. Its click opens a session
	 * with the friend's JID.
	 */
	private void initCommonContact(ChildHolder holder, final FriendItem item){
		
		holder.addToContact.setVisibility(View.GONE);
		holder.invite.setVisibility(View.GONE);
		holder.sendMsg.setVisibility(View.VISIBLE);
		holder.sendMsg.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Jumper.jump2SessionActivity((Activity)v.getContext(), item.getFriendJID());
			}});
		
		// The literal string "null" counts as missing, the same as a null value. The display name
		// is preferred over the remark.
		if (item.getfDisplayName() != null
				&& !item.getfDisplayName().equals("null")) {
			holder.tvName.setText(item.getfDisplayName());
		} else if (item.getRemark() != null
				&& !item.getRemark().equals("null")) {
			holder.tvName.setText(item.getRemark());
		}

		// A missing duty hides the duty line. The reset in getChildView shows it again for the
		// next bound row.
		if (item.getDuty() != null && !item.getDuty().equals("null")) {
			holder.tvDuty.setText(item.getDuty());
		} else {
			holder.tvDuty.setVisibility(View.GONE);
		}

		// The photo is decoded from the local path. A null result falls back to the default
		// portrait. An exception is logged and leaves the icon as the reset left it.
		if (item.getLocalPhotoPath() != null) {
			try {
				CacheableBitmapDrawable b = PhotoContainer
						.decodeImageUri2(item.getLocalPhotoPath());
				if (b != null) {
					holder.headIcon.setImageDrawable(b);
				} else {
					holder.headIcon.setImageResource(R.drawable.portrait_default);
				}
			} catch (Exception e) {
				LogX.e(tag, "" + e.getMessage());
			}
		} else {
			holder.headIcon.setImageResource(R.drawable.portrait_default);
		}

		// Only the literal "null" hides the department line. Any other value is concatenated into
		// text and shown.
		if(TextUtils.equals(item.getDepartment(), "null")){
			holder.tvContent.setVisibility(View.GONE);
		}
		else{
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvContent.setText(""+item.getDepartment());
		}
	}
	
	/**
	 * Organization rows have no action buttons and show only the name and the structure portrait.
	 */
	private void initOrganizeStructure(ChildHolder holder, Organize org){
		
		holder.addToContact.setVisibility(View.GONE);	
		holder.sendMsg.setVisibility(View.GONE);
		holder.invite.setVisibility(View.GONE);
		
		holder.tvName.setText(org.name);
		holder.tvContent.setText("");
		holder.tvDuty.setText("");
		holder.headIcon.setImageResource(R.drawable.portrait_structure);
	}

	/**
	 * Builds one result row. The type branch sets the visible widgets, the text, the avatar and
	 * holder.jid. A click listener is attached next, and mode 1 is applied last.
	 */
	@Override
	public final View getChildView( int grpPosition, int childPosition, boolean isChildLast,  View convertView,  ViewGroup parent) {

		// A null or empty member list for this group gives a null view instead of an index
		// failure.
		if(null == mMembers || mMembers.isEmpty() || null == mMembers.get(grpPosition) || mMembers.get(grpPosition).isEmpty())
		{
			return null;
		}
		final SearchBean bean = mMembers.get(grpPosition).get(childPosition);
		ChildHolder holder;
		// On a reused row, visibility is restored to the inflated defaults and the avatar is
		// cleared. The timestamp is hidden because only chat history shows it. Text is not
		// cleared, so each branch sets the texts it uses.
		if (convertView != null) {
			holder = (ChildHolder) convertView.getTag();
			holder.tvName.setVisibility(View.VISIBLE);
			holder.tvDuty.setVisibility(View.VISIBLE);
			holder.headIcon.setVisibility(View.VISIBLE);
			holder.headIcon.setImageDrawable(null);
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.invite.setVisibility(View.VISIBLE);
			holder.addToContact.setVisibility(View.VISIBLE);
			holder.sendMsg.setVisibility(View.VISIBLE);
			holder.mTimestamp.setVisibility(View.GONE);
			
		} else {
			convertView = mInflater.inflate(R.layout.tab_search_item, null);
			holder = new ChildHolder();

			holder.tvName = (TextView) convertView.findViewById(R.id.emp_name);
			holder.tvDuty = (TextView) convertView.findViewById(R.id.emp_text);
			holder.headIcon = (CircleView) convertView
					.findViewById(R.id.user_header);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.department_name);
			holder.invite = (TextView) convertView.findViewById(R.id.operation);
			holder.addToContact = (IconText) convertView
					.findViewById(R.id.add_friend);
			holder.sendMsg = (IconText) convertView.findViewById(R.id.send_msg);
			holder.mTimestamp = (TextView) convertView.findViewById(R.id.time_stamp);

			// The holder is stored as the tag so reuse and getJidOnClick can find it.
			convertView.setTag(holder);
		}

		switch (bean.type) {
		case 1:
			initCommonContact(holder, bean.friendItem);
			holder.jid = bean.friendItem.getFriendJID();
			break;
		// Group chat row. A null group shows a fixed failure label and leaves jid null, so no room
		// is opened on click.
		case 2:

			holder.addToContact.setVisibility(View.GONE);
			holder.sendMsg.setVisibility(View.GONE);
			holder.invite.setVisibility(View.GONE);
			holder.headIcon.setImageResource(R.drawable.portrait_group);
			if(null != bean.group) {
				holder.tvName.setText(bean.group.name);
				holder.tvContent.setText(bean.group.info);
			} else {
				holder.tvName.setText("加载失败");
				holder.tvContent.setText("");
			}
			holder.tvDuty.setText("");
			holder.jid = null != bean.group ? bean.group.roomJid : null;
			break;
		case 3:
			initChatHistoryItem(holder, bean.msgData);
			holder.jid = bean.msgData.getUser();
			break;
		// Employee row with add-friend and send-message actions. The listeners are set again on
		// every bind, so a reused row acts on its current bean.
		case 4:
			{
				holder.invite.setVisibility(View.GONE);
				holder.addToContact.setVisibility(View.VISIBLE);
				holder.addToContact.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Sends the add request with the employee's jid and user name.
						// AddFrdHandler is built with the clicked view.
						new NewAddFriendCommand(bean.emp.jid,bean.emp.userName,new AddFrdHandler(v)).execute();
					}
				});
				holder.sendMsg.setVisibility(View.VISIBLE);
				holder.sendMsg.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						
						Jumper.jump2SessionActivity((Activity)v.getContext(), bean.emp.userName, bean.emp.jid);
					}});
				holder.tvName.setText(bean.emp.userName);
				holder.tvDuty.setText(TextUtils.isEmpty(bean.emp.duty) ? "" : bean.emp.duty);
				holder.tvContent.setText(bean.emp.deptName);
				if (bean.emp.getLocalPhotoPath() != null) {
					try {
						CacheableBitmapDrawable b = PhotoContainer
								.decodeImageUri2(bean.emp.getLocalPhotoPath());
						if (b != null) {
							holder.headIcon.setImageDrawable(b);
						} else {
							holder.headIcon.setImageResource(R.drawable.portrait_default);
						}
					} catch (Exception e) {
						LogX.e(tag, "" + e.getMessage());
					}
				} else {
					holder.headIcon.setImageResource(R.drawable.portrait_default);
				}
				holder.jid = bean.emp.jid;
			}
			break;
			
		case 5:
			{
				initOrganizeStructure(holder, bean.org);
				holder.jid = null;
			}
			break;
		// Employee row whose only possible action is an SMS invite, and only when a mobile number
		// is present.
		case 6:
			{
				holder.addToContact.setVisibility(View.GONE);
				holder.sendMsg.setVisibility(View.GONE);
				
				if (!TextUtils.isEmpty(bean.emp.mobile)) 
				{
					holder.invite.setVisibility(View.VISIBLE);
					holder.invite.setOnClickListener(new OnClickListener() {
	
						@Override
						public void onClick(View v) {
	
							// The invite text is built as nickname(login) and put into the
							// invite_sms_content string. For example, nickname "Ann" with login
							// "ann01" gives "Ann(ann01)".
							OperationUser ou = OperationUser
									.getOperationUserInstance(SnApp
											.getAppContext());
							int uid = ou.getCurrentUserId();
							String displayName = ou.getUserDetailInfoByUID(uid)
									.getNickName();
							String account = ou.getCurrentLoginName();
							String name = displayName + "(" + account + ")";
							name = v.getContext().getResources().getString(
									R.string.invite_sms_content, name);
							if (!TextUtils.isEmpty(bean.emp.mobile)) {
								// ACTION_SENDTO with an smsto URI opens a message composer
								// addressed to the mobile number, with the text in the sms_body
								// extra. FLAG_ACTIVITY_NEW_TASK is set on the intent.
								Uri uri = Uri.parse("smsto:" + bean.emp.mobile);
								Intent it = new Intent(Intent.ACTION_SENDTO, uri);
								it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								it.putExtra("sms_body", name);
								v.getContext().startActivity(it);
							}
						}
					});
				}
				else
				{
					holder.invite.setVisibility(View.GONE);
				}
				holder.tvName.setText(bean.emp.userName);
				holder.tvDuty.setText(TextUtils.isEmpty(bean.emp.duty) ? "" : bean.emp.duty);
				holder.tvContent.setText(bean.emp.deptName);
				holder.headIcon.setImageResource(R.drawable.portrait_default);
				holder.jid = bean.emp.jid;
			}
			break;
		// An unknown type gives a blank row with no actions and no jid.
		default:
			holder.addToContact.setVisibility(View.GONE);
			holder.sendMsg.setVisibility(View.GONE);
			holder.invite.setVisibility(View.GONE);
			holder.tvName.setText("");
			holder.tvContent.setText("");
			holder.tvDuty.setText("");
			holder.headIcon.setImageDrawable(null);
			holder.jid = null;
			break;

		}
		// A custom listener replaces the per-type navigation for every row, whatever its type.
		if (enableListItemOnClicker != null) {

			convertView.setOnClickListener(enableListItemOnClicker);
		} else {
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Each type opens the screen that matches its data. Type 2 does nothing when
					// the group failed to load.
					switch (bean.type) {
					case 1:
					    Jumper.jump2UserInfoActivity(v.getContext(), bean.friendItem.getFriendJID());					  
						break;
					case 2:
					    if (null != bean.group) {
					        Jumper.jump2GroupSessionActivity(v.getContext(),bean.group.roomJid);
					    }
						break;
					case 3:
						// Repeats the name fallback used in initChatHistoryItem. The message
						// timestamp is passed so the session opens at that message.
						String toName = bean.msgData.getContact();
						if( bean.msgData.isGroupChat()  && TextUtils.isEmpty(toName) )
						{
							toName = "讨论组";
						}
						Jumper.jump2SessionActivity((Activity)v.getContext(),toName,bean.msgData.getUser(),bean.msgData.getTimestamp());
						break;
					case 4:
					    Jumper.jump2UserInfoActivity(v.getContext(), bean.emp.jid);
						break;
					case 5:
						Jumper.jump2OrganizationActivity(v.getContext(), "ORG", bean.org.id);
						break;
					case 6:
						SearchUtils.jump2EmployeeInfoActivity(v.getContext(), bean.emp);
						break;
					default:
						break;
					}
				}
			});
		}
		// Runs after the type branch, so mode 1 overrides any buttons the branch made visible.
		if (mMode == 1) {
			holder.invite.setVisibility(View.GONE);
			holder.addToContact.setVisibility(View.GONE);
			holder.sendMsg.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Throws for an out-of-range group, or if that group's list is null.
	 */
	@Override
	public final int getChildrenCount(int groupPosition) {
		return mMembers.get(groupPosition).size();
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public final int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * The header shows the title with its count, for example "Contacts" with 3 children gives
	 * "Contacts(3)". The arrow glyph points down when the group is expanded and right when it is
	 * collapsed.
	 */
	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = LayoutInflater.from(mContext.get()).inflate(
					R.layout.search_result_group_item, null);
			holder.groupName = (TextView) convertView
					.findViewById(R.id.group_name);
			holder.arrow = (IconText) convertView
					.findViewById(R.id.contact_group_arrow);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		if (isExpanded) {
			holder.arrow.setText(R.string.ttf_arrows3_down);
		} else {
			holder.arrow.setText(R.string.ttf_arrows3_right);
		}
		holder.groupName.setText(mGroups.get(groupPosition) + "("
				+ getChildrenCount(groupPosition) + ")");

		return convertView;
	}

	/**
	 * Returns the jid stored when the row was bound. It is null for views without a ChildHolder
	 * tag and for types 5, default, or a failed group.
	 */
	public final String getJidOnClick(View clickV) {
		String key = null;
		if (clickV != null && clickV.getTag() != null
				&& clickV.getTag() instanceof ChildHolder) {
			ChildHolder holder = (ChildHolder) clickV.getTag();
			key = holder.jid;
		}
		return key;
	}

	/**
	 * Reports stable ids even though ids are only positions.
	 */
	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * Caches a row's views so reuse skips findViewById. It also carries the jid of the bean bound
	 * most recently.
	 */
	private class ChildHolder {

		CircleView headIcon;
		TextView tvName;
		TextView tvDuty;
		TextView tvContent;
		TextView mTimestamp;
		IconText addToContact;
		IconText sendMsg;
		TextView invite;
		public String jid;
	}

	private class GroupHolder {
		TextView groupName;
		IconText arrow;
	}

	/**
	 * Null means the per-type navigation in getChildView is used.
	 */
	private OnClickListener enableListItemOnClicker = null;

	public final void setCustomListItemOnClicker(OnClickListener listener) {
		enableListItemOnClicker = listener;
	}

	/**
	 * Takes effect only when rows are bound again. Only the value 1 changes how rows are shown.
	 */
	public final void setMode(int mode) {
		mMode = mode;
	}
}
