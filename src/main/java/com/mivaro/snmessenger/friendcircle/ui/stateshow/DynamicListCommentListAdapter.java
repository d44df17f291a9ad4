/*
 * Adapter that shows a state's comments, one TextView per comment. Each text is built by
 * CommentSpannableString and passed through ExpressionSwitch.replace before display. A long press
 * on a row hands that row's comment, the view and the owning DynamicStateItem to the host
 * activity's deleteComment. The constructor also installs a Handler on DownLoadStrangerInfo that
 * calls notifyDataSetChanged on this adapter when it receives message 10000. The activity is held
 * weakly, and so is the adapter inside that handler.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.command.DownLoadStrangerInfo;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.CommentEntity;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.CommentSpannableString;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.LinkMovementClickMethod;
import com.mivaro.snmessenger.session.ExpressionSwitch;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.List;

public class DynamicListCommentListAdapter extends BaseAdapter {
	/** 评论列表集合 */
	List<CommentEntity> mList = null;
	/**
	 * Reused as scratch by getView: it holds the holder of whichever row is being bound at that
	 * moment.
	 */
	private ViewHolder viewHolder = null;
	final WeakReference<DynamicStateListActivity> mListActivity;
	private final LayoutInflater mInflater;
	private final ExpressionSwitch mExpressionSwitch;
	private DynamicStateItem dynamicStateItem; 

    public DynamicListCommentListAdapter(WeakReference<DynamicStateListActivity> weakReference, List<CommentEntity> arrayList, DynamicStateItem dynamicStateItem) {
        mList = arrayList;
        mListActivity = weakReference;
        // The inflater is taken from the activity once, so the activity must still be alive when
        // the adapter is built.
        mInflater = LayoutInflater.from(mListActivity.get());
        mExpressionSwitch = new ExpressionSwitch();
        DownLoadStrangerInfo.setHandler(new ActivityHandler(this));
        this.dynamicStateItem = dynamicStateItem;
    }

    /**
     * Keeps the adapter behind a weak reference, so a pending message does not keep it alive; once
     * the adapter is collected, messages are ignored.
     */
    static class ActivityHandler extends Handler {

        protected final WeakReference<DynamicListCommentListAdapter> mActivity;

        ActivityHandler(DynamicListCommentListAdapter adapter) {
            this.mActivity = new WeakReference<DynamicListCommentListAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            final DynamicListCommentListAdapter activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 10000: // 刷新界面
                        LogX.d("", "refresh UI!!!!");
                        activity.notifyDataSetChanged();
                    break;
                }
            }
        }

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row carries its holder as a tag, which skips findViewById; a new row is
        // inflated and tagged here.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {

            convertView = mInflater.inflate(R.layout.dynamic_list_comment_item, null);
            viewHolder = new ViewHolder(this);
            viewHolder.tvCommentContent = (TextView) convertView.findViewById(R.id.dynamic_list_comment_content);
            convertView.setTag(viewHolder);
        }

        viewHolder.tvCommentContent.setMovementMethod(LinkMovementMethod.getInstance());// 监听内容
        // Setting a movement method replaces the one set before it, so LinkMovementClickMethod is
        // the one that routes taps to the comment's clickable spans.
        viewHolder.tvCommentContent.setMovementMethod(LinkMovementClickMethod.getInstance_2());// 监听内容
        viewHolder.tvCommentContent.setClickable(true);

        // A new listener is made on each bind and captures this position and the state item.
        View.OnLongClickListener tvOnLongClickListener = new TVOnLongClickListener(this, position,dynamicStateItem);
        viewHolder.tvCommentContent.setOnLongClickListener(tvOnLongClickListener);

        CommentEntity commentEntity = mList.get(position);
        CommentSpannableString cmmentSpan = new CommentSpannableString(mListActivity, commentEntity,dynamicStateItem);
        SpannableString strSpann = cmmentSpan.getCommentStringSpan();

        if (commentEntity.getReplyCmtId().equals("0")) {

        } else {

        }
        viewHolder.tvCommentContent.setText(mExpressionSwitch.replace(strSpann));

        return convertView;
    }

    static class TVOnLongClickListener implements View.OnLongClickListener {
        final DynamicListCommentListAdapter owner;
        DynamicStateItem stateItem;

        private final int mPosition;

        public TVOnLongClickListener(DynamicListCommentListAdapter dynamicListCommentListAdapter, int position,DynamicStateItem stateItem) {
            this.owner = dynamicListCommentListAdapter;
            this.mPosition = position;
            this.stateItem = stateItem;
        }

        @Override
        public boolean onLongClick(View v) {
             // Reads the comment from mList at press time, using the position captured at bind
             // time; the activity reference must still be live. Returning true consumes the long
             // press.
             owner.mListActivity.get().deleteComment(owner.mList.get(mPosition),v,stateItem );
            return true;
        }

    }

    public List<CommentEntity> getListData() {
        return mList;
    }

    /**
     * Replaces the list by reference and redraws at once.
     */
    public void setListData(List<CommentEntity> mList) {
        this.mList = mList;
        this.notifyDataSetChanged();
    }

    /**
     * ViewHolder
     */
    static class ViewHolder {
        TextView tvCommentContent;
		public ViewHolder(DynamicListCommentListAdapter dynamicListCommentListAdapter) {
            this.owner = dynamicListCommentListAdapter;
        }

        final DynamicListCommentListAdapter owner;
    }


}
