package com.mivaro.snmessenger.contactslettersearch;

import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.tools.IconText;

/**
 * Holds a row's views in the view tag so findViewById only runs when a row is first inflated.
 * Fields are reassigned by the adapter on every bind.
 */
public class ContactsAdapter$ViewHolder {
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
    
    public ContactsAdapter$ViewHolder(ContactsAdapter contactsAdapter) {
        super();
        adapter = contactsAdapter;
    }
}
