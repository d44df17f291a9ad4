/*
 * Displays the fuzzy-search result as an expandable list, with one group per entry in the
 * group-name list and children taken from the matching inner list of OstEntity. Group rows show
 * the name with a child count and an arrow for the expanded state. Child rows are bound by initEmp
 * or initOrg according to the entity type, and views are recycled through a ViewHolder kept in the
 * view tag. Employee rows get click actions that locate the person in the organization screen,
 * send a friend request, or open a chat session.
 */
package com.mivaro.snmessenger.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.command.AddFrdHandler;
import com.mivaro.snmessenger.command.NewAddFriendCommand;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.organize.OrganizationActivity;
import com.mivaro.snmessenger.search.Entitys.Employee;
import com.mivaro.snmessenger.search.Entitys.Organize;
import com.mivaro.snmessenger.search.Entitys.OstEntity;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.FriendUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** 组织结构查询的结果适配器 */
final class OstSearchResultAdapter extends BaseExpandableListAdapter {

	/** 分组 */
	private List<String> group = new ArrayList<String>();
	/** 数据 */
	private List<List<OstEntity>> data = new ArrayList<List<OstEntity>>(2);
	/** 上下文 **/
	final WeakReference<Context> mContext;

	/**
	 * group and data must line up by index: the children of group i are data.get(i), so data needs
	 * at least as many lists as group has names. The context is held weakly.
	 */
	public OstSearchResultAdapter(List<String> group,
			List<List<OstEntity>> data, Context context) {
		this.data = data;
		this.group = group;
		mContext = new WeakReference<Context>(context);
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).get(childPosition);
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions within the group.
		return childPosition;
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final OstEntity entity = data.get(groupPosition).get(childPosition);

		ViewHolder holder;
		// A recycled child view keeps its holder in the tag, so view lookups happen only when a
		// row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext.get(),
					R.layout.organize_list_search_item, null);
			holder.childName = (TextView) convertView
					.findViewById(R.id.emp_name);
			holder.childImage = (CircleView) convertView
					.findViewById(R.id.user_header);
			holder.empOrg = (TextView) convertView.findViewById(R.id.emp_text);
			holder.deptName = (TextView) convertView
					.findViewById(R.id.department_name);
			holder.empLocate = (IconText) convertView
					.findViewById(R.id.location_org);
			holder.empAdd = (IconText) convertView.findViewById(R.id.emp_add);
			holder.empMsg = (IconText) convertView.findViewById(R.id.emp_send);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The same recycled view can show an employee and later an organization, so each bind
		// method sets the visibility of every optional widget itself.
		switch (entity.type) {
		case OstEntity.TYPE_EMP:
			initEmp(holder, entity.emp);
			break;
		case OstEntity.TYPE_ORG:
			initOrg(holder, entity.org);
			break;
		default:
			break;
		}

		return convertView;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		return data.get(groupPosition).size();
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public final int getGroupCount() {
		return group.size();
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext.get()).inflate(
					R.layout.search_result_group_item, null);
			holder.groupName = (TextView) convertView
					.findViewById(R.id.group_name);
			holder.arrow = (IconText) convertView
					.findViewById(R.id.contact_group_arrow);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The label is the group name plus its child count; for example, a group named "People"
		// with 3 children shows "People(3)".
		holder.groupName.setText(group.get(groupPosition) + "("
				+ getChildrenCount(groupPosition) + ")");
		if (isExpanded) {
			holder.arrow.setText(R.string.ttf_arrows3_down);

		} else {
			holder.arrow.setText(R.string.ttf_arrows3_right);
		}
		return convertView;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void initEmp(ViewHolder holder, final Employee emp) {

		// Rows recycled from organization entries had these widgets hidden by initOrg, so they are
		// shown again before the jid rules below decide.
		holder.empOrg.setVisibility(View.VISIBLE);
		holder.empLocate.setVisibility(View.VISIBLE);
		holder.empAdd.setVisibility(View.VISIBLE);
		holder.empMsg.setVisibility(View.VISIBLE);

		holder.childName.setText(emp.userName);

		String duty = emp.duty;
		if (!TextUtils.isEmpty(duty)) {
			holder.empOrg.setText(duty);
		} else {
			holder.empOrg.setText("");
		}
		holder.deptName.setText(emp.deptName);

		holder.childName.setSelected(true);

		try {

			// Avatar choice: no local path gives the default portrait, and the marker path
			// "group_default_path" gives the group portrait. Otherwise the file is decoded only
			// when external storage is mounted, and a null result or any decode error falls back
			// to the default portrait.
			if (emp.getLocalPhotoPath() != null) {
				if (TextUtils.equals(
						"group_default_path",
						emp.getLocalPhotoPath())) {
					holder.childImage
							.setImageResource(R.drawable.portrait_group);
				} else {
					if (FileUtil.isSDCARDMounted()) {
						CacheableBitmapDrawable drawable = null;
						try {
							drawable = PhotoContainer.decodeImageUri2(emp
									.getLocalPhotoPath());
							if (null != drawable) {
								holder.childImage.setImageDrawable(drawable);
							} else {
								holder.childImage
										.setImageResource(R.drawable.portrait_default);
							}
						} catch (Exception error) {
							holder.childImage
									.setImageResource(R.drawable.portrait_default);
						}
					} else {
						holder.childImage
								.setImageResource(R.drawable.portrait_default);
					}
				}
			} else {
				holder.childImage.setImageResource(R.drawable.portrait_default);
			}

		} catch (Exception e) {
			holder.childImage.setImageResource(R.drawable.portrait_default);
		}

		// Listeners are set on every bind so the captured employee matches the row currently
		// shown. Locating acts only when the button sits inside OrganizationActivity: it clears
		// the search widget, then loads the employee by cardId with the "EMP" kind.
		holder.empLocate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Context context = v.getContext();
				if (context instanceof OrganizationActivity) {
					((OrganizationActivity) context).clearSearchWidget();
					((OrganizationActivity) context).excuteTask(emp.cardId,
							"EMP");
				}
			}
		});

		// No jid means no chat identity, so both add and message are hidden; friends and the
		// current user get message only, and anyone else gets both.
		if (TextUtils.isEmpty(emp.jid)) {
			holder.empAdd.setVisibility(View.GONE);
			holder.empMsg.setVisibility(View.GONE);

		} else {
			if (FriendUtils.isAlreadyFriend(emp.jid)) {
				holder.empAdd.setVisibility(View.GONE);
				holder.empMsg.setVisibility(View.VISIBLE);
			} else {
				if (TextUtils.equals(
						emp.jid,
						OperationUser.getOperationUserInstance(
								SnApp.getAppContext()).getCurrentUserJID())) {
					holder.empAdd.setVisibility(View.GONE);
					holder.empMsg.setVisibility(View.VISIBLE);
				} else {
					holder.empAdd.setVisibility(View.VISIBLE);
					holder.empMsg.setVisibility(View.VISIBLE);
				}
			}
		}

		holder.empAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends a friend request for this jid and user name, with a new AddFrdHandler
				// receiving the outcome.
				NewAddFriendCommand command = new NewAddFriendCommand(emp.jid,
						emp.userName, new AddFrdHandler());
				command.execute();
			}
		});

		holder.empMsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the adapter's stored context, not the view's, and does nothing once that
				// context has been collected.
				Context context = mContext.get();
				if (context != null) {
					// A null session id means no existing conversation was found for this jid; an
					// extra marker "1" is added in that case.
					final String sessionID = MessageData
							.lookupSessionId(emp.jid);
					String sessionDisplayName = emp.userName;
					// Falls back to uid when the user name is empty.
					if (TextUtils.isEmpty(sessionDisplayName)) {
						sessionDisplayName = emp.uid;
					}
					Intent messageIntent = new Intent();
					// Needed because the stored context may not be an Activity, and starting an
					// activity from a non-Activity context requires a new task.
					messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					messageIntent.setClass(context, SessionActivity.class);
					messageIntent.putExtra(
							"com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME",
							sessionDisplayName);
					messageIntent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID",
							sessionID);
					if (sessionID == null) {
						messageIntent.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ", "1");
					}
					messageIntent.putExtra("com.mivaro.saas.extra.JID", emp.jid);
					context.startActivity(messageIntent);
				}
			}
		});
		
	}

	/**
	 * Organizations show only a name and the structure icon; all employee widgets are hidden and
	 * the department text is cleared, so a recycled employee row leaves nothing behind.
	 */
	private void initOrg(ViewHolder holder, Organize org) {
		holder.childName.setText(org.name);
		holder.childName.setSelected(true);
		holder.childImage.setImageResource(R.drawable.portrait_structure);

		holder.empOrg.setVisibility(View.GONE);
		holder.empLocate.setVisibility(View.GONE);
		holder.empAdd.setVisibility(View.GONE);
		holder.empMsg.setVisibility(View.GONE);
		holder.deptName.setText("");
	}

	/**缓存*/
	class ViewHolder {

		public CircleView childImage;
		public TextView childName;
		public TextView empOrg;
		public TextView deptName;
		public IconText empLocate;
		public IconText empAdd;
		public IconText empMsg;

		/**
		 * Group rows use only arrow and groupName; child rows use the fields above.
		 */
		public IconText arrow;
		public TextView groupName;
	}

}
