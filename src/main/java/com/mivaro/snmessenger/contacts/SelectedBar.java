/*
 * Shows the chosen meeting members as a horizontal strip, with a confirm button that carries their
 * count. setMembers hands a shared list to a new MeetingMembersFromContactAdapter and to the grid.
 * refresh resizes the grid to that list, scrolls toward its end and updates the button text. A tap
 * on a cell goes first to MyClickedListener.onItemClicked, then to the View.OnClickListener with
 * the cell view, and then refreshes the strip. setMembers must run before refresh or any cell tap,
 * because refresh calls the adapter that setMembers creates.
 */
package com.mivaro.snmessenger.contacts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.util.DensityUtils;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

public final class SelectedBar extends LinearLayout {
    private static final String     TAG         = "SelectedBar";

    /**
     * Starts empty and is replaced by the caller's list in setMembers. The adapter reads the same
     * list, so edits the caller makes to it show up after refresh.
     */
    private List<MeetingMembersEntity> members     = new ArrayList<MeetingMembersEntity>();

    MyClickedListener               listener;

    private View.OnClickListener    mMemberClickListener;

    private GridView                mGridView;

    private HorizontalScrollView    mMembersScroll;

    private Button                  mConfirm;

    private MeetingMembersFromContactAdapter mAdapter;

    public SelectedBar(final Context context) {
        this(context, null);
    }

    /**
     * defStyle is dropped here: this delegates to the two-argument constructor.
     */
    public SelectedBar(final Context context, final AttributeSet attrs, final int defStyle) {
        this(context, attrs);
    }

    public SelectedBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Attaches the layout to this view, so the findViewById lookups in init can find gridView,
        // members_scroll and confirm.
        mInflater.inflate(R.layout.contactslist_selected_bar, this, true);

        init();
    }

    /**
     * Sizes the grid for up to 200 cells before any members exist, at one dip2px(65) step each. It
     * turns stretching off and uses a transparent selector, so taps don't highlight cells. refresh
     * later replaces both the width and the column count.
     */
    private void createEmptyGridView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200 * DensityUtils.dip2px(65), LayoutParams.WRAP_CONTENT);
        mGridView.setLayoutParams(params);
        mGridView.setStretchMode(GridView.NO_STRETCH);
        mGridView.setNumColumns(200);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mGridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both listeners run before refresh, so they can change the member list and the
                // strip redraws with the new count.
                if (listener != null) {
                    listener.onItemClicked(position);
                }
                // The cell carries its MySelectedViewHolder as tag.
                if (mMemberClickListener != null) {
                    mMemberClickListener.onClick(view);
                }
                refresh();
            }
        });
    }

    private void init() {
        mGridView = (GridView) findViewById(R.id.gridView);
        mMembersScroll = (HorizontalScrollView) findViewById(R.id.members_scroll);

        createEmptyGridView();

        mConfirm = (Button) findViewById(R.id.confirm);
        mConfirm.setText("确定 (0)");
        mConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmClicked();
                }
            }
        });
    }

    public final void setMyClickListener(MyClickedListener mClickListener) {
        this.listener = mClickListener;
    }

    /**
     * Called with the tapped member's cell, whose tag is a MySelectedViewHolder.
     */
    public final void setMyClickListener(View.OnClickListener clickListener) {
        this.mMemberClickListener = clickListener;
    }

    public final void refresh() {
        int sizeOfElements = members.size();

        if (LogX.isLoggable()) {
            LogX.d(TAG, "refreshGridView----sizeOfElements:" + sizeOfElements);
        }

        // The width is two cell steps more than the members need: with 3 members it is 5 ×
        // dip2px(65). Each step is roughly a dip2px(60) column plus dip2px(5) spacing.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((sizeOfElements + 2) * DensityUtils.dip2px(65), LayoutParams.WRAP_CONTENT);
        mGridView.setLayoutParams(params);
        mGridView.setColumnWidth(DensityUtils.dip2px(60));
        mGridView.setHorizontalSpacing(DensityUtils.dip2px(5));
        mGridView.setStretchMode(GridView.NO_STRETCH);
        // With zero members the grid has zero columns.
        mGridView.setNumColumns(sizeOfElements);
        mAdapter.notifyDataSetChanged();
        // keep the most recently added members in view
        if (sizeOfElements >= 4) {
            mMembersScroll.scrollTo((sizeOfElements - 4) * DensityUtils.dip2px(65), 0);
        }
        mConfirm.setText("确定("
                + members.size() + ")");
    }

    /**
     * Keeps the list reference and builds a new adapter on each call. title is only passed on to
     * the adapter.
     */
    public final void setMembers(List<MeetingMembersEntity> members_, String title) {
        this.members = members_;
        mAdapter = new MeetingMembersFromContactAdapter(getContext(), members_, title);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * Tag of a cell in the strip: pos is the cell position, inline the count of cells ahead of
     * the members, imView the member shown.
     */
    public static final class MySelectedViewHolder {
        public int pos;
        public int inline;
        public MemberView imView;
    }

    /**
     * One member's picture and name; id is the member's JID.
     */
    public static final class MemberView {
        public String id;
        CircleView picture;
        TextView name;
    }

    /**
     * onConfirmClicked comes from the confirm button. onItemClicked receives the tapped grid
     * position, before the strip refreshes.
     */
    public interface MyClickedListener {
        void onConfirmClicked();

        void onItemClicked(int position);
    }

}
