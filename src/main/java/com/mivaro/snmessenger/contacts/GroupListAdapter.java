/*
 * Shows meeting rooms as named rows grouped under letter headings, for a GroupListActivity held
 * through a weak reference. getView decides each heading by comparing a row's letter with the
 * previous row's letter. Rows therefore need equal letters next to each other for each heading to
 * appear only once. Starred rooms, whose letter is "*", get a heading text that includes their
 * count. setGroupList and getStarGroupCatalogText share the adapter's lock.
 */
package com.mivaro.snmessenger.contacts;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.MeetingData;

import java.lang.ref.WeakReference;
import java.util.List;

public class GroupListAdapter extends BaseAdapter implements SectionIndexer {
	private List<MeetingData> groupList;
	private WeakReference<GroupListActivity> mGroupActivity;
	public GroupListAdapter(final List<MeetingData> list, final GroupListActivity activity) {
		groupList = list;
		mGroupActivity=new WeakReference<GroupListActivity>(activity);
	}
	
	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(final int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		final MeetingData group = groupList.get(position);
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater
					.from(mGroupActivity.get())
					.inflate(R.layout.group_list_item, null);
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.groupName = (TextView) convertView
					.findViewById(R.id.group_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Headings appear on row 0 and wherever the letter changes: letters *, *, A, B, B give
		// headings on rows 0 (star text, count 2), 2 and 3. Only row 0 gets the counted star text;
		// a later "*" heading would show the bare letter.
		if (position == 0) {
			holder.catalog.setVisibility(View.VISIBLE);
			if (TextUtils.equals("*", group.getmLetter())) {
				holder.catalog.setText(getStarGroupCatalogText());
			} else {
				holder.catalog.setText(group.getmLetter());
			}
		} else {
			final MeetingData perGroup = groupList.get(position - 1);
			final String preCatolog = perGroup.getmLetter();
			if (group.getmLetter().equals(preCatolog)) {
				holder.catalog.setVisibility(View.GONE);
			} else {
				holder.catalog.setVisibility(View.VISIBLE);
				holder.catalog.setText(group.getmLetter());
			}
		}
		holder.groupName.setText(group.getNameOfMeetingRoom());
		return convertView;
	}
	
	/**
	 * Swaps the list without notifying; the view shows the new list only after
	 * notifyDataSetChanged.
	 */
	public void setGroupList(final List<MeetingData> list) {
		synchronized (this) {
			groupList = list;
		}
	}

	/**
	 * Compares section with the character code of each letter's uppercased first character and
	 * returns one past the matching index: for letters A, B and section 'B' (66) it returns 2.
	 * Section 33 maps straight to 0, and -1 means no letter matched.
	 */
	@Override
	public int getPositionForSection(final int section) {
		if (section == 33) {
			return 0;
		}
		for (int i = 0; i < getCount(); i++) {
			final String catalog = groupList.get(i).getmLetter();
			final char firstChar = catalog.toUpperCase().charAt(0);
			if ((int) firstChar == section) {
				return i + 1;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(final int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * 星标讨论组目录文字（含星标讨论组数量）
	 */
	public String getStarGroupCatalogText() {
		// Counts the rooms whose letter is "*" and formats that count into white_star_D; three
		// starred rooms produce the text with 3.
		synchronized (this) {
			int i = 0;
			for (final MeetingData entity : groupList) {
				if (TextUtils.equals("*", entity.getmLetter())) {
					++i;
				}
			}
			final String s = String.format(SnApp
											.getAppContext()
											.getResources()
											.getString(R.string.white_star_D), i);
			return s;
		}
	}

	static class ViewHolder {
		public TextView catalog;
		public TextView groupName;
	}
}
