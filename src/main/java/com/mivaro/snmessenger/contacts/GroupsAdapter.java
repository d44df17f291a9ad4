/*
 * Feeds a list view with discussion-group rows taken from a list of ContactsEntity. Each row shows
 * the entry's name. The first row of each run of equal letters also shows the letter as a header.
 * updateList swaps in a whole new list and redraws, and rows recycled by the list view are
 * refilled on every getView call.
 */
package com.mivaro.snmessenger.contacts;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;

import java.util.List;

/**
 * Rows of the discussion group list: each entry is a room (name, room JID) filed under a letter;
 * a letter header shows above the first row of each letter.
 */
public class GroupsAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<ContactsEntity> mList;
    /** Whether rows show a selection box; the group list shows none. */
    private final boolean mIsVisibility;

    public GroupsAdapter(Activity context, List<ContactsEntity> list, boolean isVisibility) {
        mInflater = LayoutInflater.from(context);
        mList = list;
        mIsVisibility = isVisibility;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ContactsEntity getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.group_list_item, parent, false);
        }
        TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
        TextView name = (TextView) convertView.findViewById(R.id.group_name);
        ContactsEntity entity = mList.get(position);
        // A header shows when the letter differs from the row above, so the list must already be
        // ordered by letter: letters A, A, B give headers at rows 0 and 2 only.
        boolean newLetter = position == 0 || !TextUtils.equals(entity.getLetter(), mList.get(position - 1).getLetter());
        catalog.setVisibility(newLetter ? View.VISIBLE : View.GONE);
        catalog.setText(entity.getLetter());
        name.setText(entity.getName());
        return convertView;
    }

    public void updateList(List<ContactsEntity> list) {
        // Keeps the given reference rather than a copy, so later edits to that list show on the
        // next redraw.
        mList = list;
        notifyDataSetChanged();
    }
}
