/*
 * Compound view that inflates the head rows into itself and sends every row's click through one
 * onClick, which maps the row id to the activity to start. setMode shows or hides the four people
 * rows. The groups, discussion groups and organization rows are never hidden by this code.
 */
package com.mivaro.snmessenger.contacts;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.contactsnewfriends.NewFrdsListActivity;
import com.mivaro.snmessenger.friends.NearFrdsActivity;
import com.mivaro.snmessenger.friends.SearchOnlineFrdsActivity;
import com.mivaro.snmessenger.friends.ShakeFrdsActivity;
import com.mivaro.snmessenger.friends.StartLocationService;
import com.mivaro.snmessenger.friends.search.LbsSettings;
import com.mivaro.snmessenger.organize.OrganizationActivity;

/**
 * Entry rows at the top of the contacts list (layout head): new friends, my groups, discussion
 * groups, organization, people search, nearby and shake. Mode 10 is the contacts tab and shows
 * every row; mode 2 (start a chat) keeps only the rows that lead to an existing chat.
 */
public final class ContactsListHeadPart extends LinearLayout implements View.OnClickListener {

    /**
     * Only the rows that setMode toggles are kept as fields; the other rows are looked up once,
     * just to attach the click listener.
     */
    private View mNewFriends;
    private View mSearchOnline;
    private View mNearby;
    private View mShake;

    public ContactsListHeadPart(Context context) {
        this(context, null);
    }

    public ContactsListHeadPart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attach set to true makes the rows children of this layout. This must
        // happen before the findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.contacts_list_head_part, this, true);
        mNewFriends = findViewById(R.id.head_new_friends);
        mSearchOnline = findViewById(R.id.head_search_online);
        mNearby = findViewById(R.id.head_nearby);
        mShake = findViewById(R.id.head_shake);
        mNewFriends.setOnClickListener(this);
        findViewById(R.id.head_groups).setOnClickListener(this);
        findViewById(R.id.head_discussion_groups).setOnClickListener(this);
        findViewById(R.id.head_organization).setOnClickListener(this);
        mSearchOnline.setOnClickListener(this);
        mNearby.setOnClickListener(this);
        mShake.setOnClickListener(this);
    }

    public void setMode(int mode) {
        // Only mode 2 hides the people rows. Mode 10 and any other value show them all.
        int people = mode == 2 ? View.GONE : View.VISIBLE;
        mNewFriends.setVisibility(people);
        mSearchOnline.setVisibility(people);
        mNearby.setVisibility(people);
        mShake.setVisibility(people);
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        Class<?> target;
        int id = v.getId();
        if (id == R.id.head_new_friends) {
            target = NewFrdsListActivity.class;
        } else if (id == R.id.head_groups) {
            target = GroupListActivity.class;
        } else if (id == R.id.head_discussion_groups) {
            target = DiscussionGroupActivity.class;
        } else if (id == R.id.head_organization) {
            target = OrganizationActivity.class;
        } else if (id == R.id.head_search_online) {
            target = SearchOnlineFrdsActivity.class;
        } else if (id == R.id.head_nearby) {
            // The opt-in screen is shown until the user has turned nearby search on once.
            target = LbsSettings.getLbsServiceEnabled() ? NearFrdsActivity.class : StartLocationService.class;
        } else if (id == R.id.head_shake) {
            target = ShakeFrdsActivity.class;
        } else {
            // A click from a view other than the seven rows starts nothing.
            return;
        }
        // The activity is started from the view's own context.
        context.startActivity(new Intent(context, target));
    }
}
