/*
 * Supplies CommentEntity rows to a list on the status detail screen, each row showing a name,
 * styled comment text, formatted time and avatar. getView binds a row and attaches new click and
 * long-click listeners that capture its position. Tapping the avatar or name opens that user's
 * status list, tapping the text or time starts a reply, and a long press on any of these views
 * asks the activity to delete the comment. The constructor also registers a Handler with
 * DownLoadStrangerInfo so a message can refresh every row. mList is the caller's own list object,
 * and changes to it appear after notifyDataSetChanged.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.command.DownLoadStrangerInfo;
import com.mivaro.snmessenger.friendcircle.Utils;
import com.mivaro.snmessenger.friendcircle.ui.CommentOpreationAndShow;
import com.mivaro.snmessenger.friendcircle.ui.DynamicStateUtils;
import com.mivaro.snmessenger.session.ExpressionSwitch;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    /**
     * Held weakly and fetched again with get() inside each click handler.
     */
    final WeakReference<DynamicStateDetailActivity> mDetailActivity;
    List<CommentEntity> mList = null;
    private final LayoutInflater mInflater;
    private final ExpressionSwitch mExpressionSwitch;

    public CommentListAdapter(DynamicStateDetailActivity activity, List<CommentEntity> list) {
        this.mList = list;
        mDetailActivity = new WeakReference<DynamicStateDetailActivity>(activity);
        // The inflater is taken from the activity, so the activity must still exist when the
        // adapter is built.
        mInflater = LayoutInflater.from(mDetailActivity.get());
        mExpressionSwitch = new ExpressionSwitch();
        // A Handler made without a Looper binds to the constructing thread's Looper, so this
        // constructor must run on a thread that has one.
        DownLoadStrangerInfo.setHandler( new ActivityHandler(this));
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
        // Positions serve as ids, so an id follows the slot, not the comment, if the list changes.
        return position;
    }

    /**
     * Scratch holder reassigned on every getView call and valid only within that call.
     */
    private ViewHolder viewHolder = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its ViewHolder as its tag, set when it was first inflated
        // below.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.dynamic_state_comment_list_item, null);
            viewHolder = new ViewHolder(this);
            viewHolder.tvCommentContent = (TextView) convertView.findViewById(R.id
                    .dynamic_state_comment_content);
            viewHolder.tvCommenterName = (TextView) convertView.findViewById(R.id
                    .dynamic_state_commenter_name);
            viewHolder.tvCommentTime = (TextView) convertView.findViewById(R.id
                    .dynamic_state_commente_time);
            viewHolder.cvPhoto = (CircleView) convertView.findViewById(R.id
                    .dynamic_state_comment_friend_header);
            convertView.setTag(viewHolder);
        }
        // LinkMovementMethod lets the ClickableSpans inside the comment text react to taps.
        viewHolder.tvCommentContent.setMovementMethod(android.text.method
                .LinkMovementMethod.getInstance());
        viewHolder.tvCommentContent.setClickable(true);
        // Listeners are created on each bind because a recycled view can move to a different
        // position.
        TVCommentClickListener clickListener = new TVCommentClickListener(this,position);
        viewHolder.tvCommenterName.setOnClickListener(clickListener);
        viewHolder.cvPhoto.setOnClickListener(clickListener);
        viewHolder.tvCommentTime.setOnClickListener(clickListener);
        TVOnLongClickListener TVLongClickListener = new TVOnLongClickListener(this, position);
        viewHolder.tvCommenterName.setOnLongClickListener(TVLongClickListener);
        viewHolder.cvPhoto.setOnLongClickListener(TVLongClickListener);
        viewHolder.tvCommentContent.setOnLongClickListener(TVLongClickListener);
        viewHolder.tvCommentTime.setOnLongClickListener(TVLongClickListener);
        // The name, avatar and taps all use the entity's ReplyCmt nick and uid fields.
        final CommentEntity commentEntity = mList.get(position);
        viewHolder.tvCommenterName.setText(commentEntity.getReplyCmtNick());
        CommentSpannableString commentSpannableString = new CommentSpannableString(mDetailActivity, commentEntity);
        CharSequence spannableString;
        spannableString = commentSpannableString.getCommentStringSpan();
        // ExpressionSwitch.replace runs after the comment spans are built and takes the spanned
        // text as input.
        spannableString = mExpressionSwitch.replace(spannableString);

        viewHolder.tvCommentContent.setText(spannableString);
        viewHolder.tvCommentContent.setOnClickListener(new TVCommentClickListener(this,position));
        String replyTime = Utils.formatDateString(commentEntity.getCreateTime());
        viewHolder.tvCommentTime.setText(replyTime);
        // The avatar path is derived from the uid after Utils.completeJid, and DynamicStateUtils
        // then sets it on the CircleView.
        String mCommentPhotoPath = DynamicStateUtils.getLocalPhotoPath(Utils.completeJid(commentEntity.getReplyCmtUid
                ()));
        DynamicStateUtils.setPhotoIcon(viewHolder.cvPhoto, mCommentPhotoPath);
        return convertView;
    }

    /**
     * A long press on any of the four row views asks the activity to delete the comment at this
     * listener's position.
     */
    class TVOnLongClickListener implements View.OnLongClickListener {
        private final int mPosition;
        final CommentListAdapter adapter;

        public TVOnLongClickListener(CommentListAdapter adapter, int position) {
            this.adapter = adapter;
            this.mPosition = position;
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.dynamic_state_comment_friend_header:
                case R.id.dynamic_state_commenter_name:
                case R.id.dynamic_state_commente_time:
                case R.id.dynamic_state_comment_content:
                   DynamicStateDetailActivity dynamicStateActivity=adapter.mDetailActivity.get();
                    dynamicStateActivity.deleteComment(mPosition);
                    break;
                default:
                    break;
            }
            // Returning false leaves the long press unconsumed, so the view can still perform its
            // click when released.
            return false;
        }

    }
    class TVCommentClickListener implements View.OnClickListener {
        private final int mPosition;
        final CommentListAdapter adapter;

        public TVCommentClickListener(CommentListAdapter adapter, int position) {
            this.adapter = adapter;
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The entity is read from the shared list at click time, so the stored position must
            // still be in range.
            CommentEntity  commentEntity=adapter.mList.get(mPosition);
            switch (v.getId()) {
                case R.id.dynamic_state_comment_friend_header:
                case R.id.dynamic_state_commenter_name:
                    Utils.startActivtyToDynamicStateList(commentEntity.getReplyCmtUid(),commentEntity.getReplyCmtNick(),adapter.mDetailActivity.get());
                    break;
                case R.id.dynamic_state_commente_time:
                    // A reply is started in two places: the CommentOpreationAndShow singleton and
                    // the detail activity each get the comment id, nick and uid.
                    CommentOpreationAndShow.getInstance().replyComment(commentEntity.getCommentId(),commentEntity.getReplyCmtNick(),commentEntity.getReplyCmtUid());
                    adapter.mDetailActivity.get().replyComment(adapter.mList.get(mPosition).getCommentId(),adapter.mList.get(mPosition).getReplyCmtNick(),adapter.mList.get(mPosition).getReplyCmtUid());
                    break;
                case R.id.dynamic_state_comment_content:
                    CommentOpreationAndShow.getInstance().replyComment(commentEntity.getCommentId(),commentEntity.getReplyCmtNick(),commentEntity.getReplyCmtUid());
                    adapter.mDetailActivity.get().replyComment(adapter.mList.get(mPosition).getCommentId(),adapter.mList.get(mPosition).getReplyCmtNick(),adapter.mList.get(mPosition).getReplyCmtUid());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Cached child views of one row, stored as the row's tag so a reused row skips findViewById.
     */
    class ViewHolder {
        TextView tvCommentContent;
        TextView tvCommentTime;
        CircleView cvPhoto;
        TextView tvCommenterName;

        final CommentListAdapter adapter;

        ViewHolder(CommentListAdapter adapter) {
            this.adapter = adapter;
        }
    }


    /**
     * Holds the adapter weakly and refreshes it on message code 10000; it ignores other codes and
     * does nothing once the adapter is gone.
     */
    class ActivityHandler extends Handler {
        protected final WeakReference<CommentListAdapter> mActivity;

        ActivityHandler(CommentListAdapter activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CommentListAdapter mThisActivity = mActivity.get();
            if (mThisActivity != null) {
                switch (msg.what) {
                    case 10000:
                        LogX.d("", "refresh UI!!!!");
                        mThisActivity.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
