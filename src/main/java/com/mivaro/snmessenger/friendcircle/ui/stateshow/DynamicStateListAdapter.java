/*
 * Binds each DynamicStateItem of the feed to a recycled row. A row holds the publisher's photo and
 * name, the text run through the @-mention and emoji converters, and a picture grid. It also holds
 * the place, time, praise state and counts, the praising names and an inner comment list. Each
 * bind creates fresh listeners that carry the item, so taps act on the post now shown even after
 * recycling. praiseState and cancelPrasise make the network call, then mirror a success into the
 * local database and the item. startPicViewActivity opens the picture viewer.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.friendcircle.Utils;
import com.mivaro.snmessenger.friendcircle.ui.DynamicStateUtils;
import com.mivaro.snmessenger.friendcircle.ui.PicturesAdapter;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.AtSpannableString;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.CommentEntity;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.PraiseEntity;
import com.mivaro.snmessenger.friendcircle.ui.statedetails.PraiseSpannableString;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay.DynamicStatePicShowAcitivity;
import com.mivaro.snmessenger.http.CancelPraiseDynamicState;
import com.mivaro.snmessenger.http.PraiseDynamicState;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.session.ExpressionSwitch;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.snmessenger.widget.LongClickPopUpMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the friend-circle feed: publisher, text with @ and # spans, pictures, place, time,
 * praise and comment counts, praising names and the first comments of each post.
 */
public class DynamicStateListAdapter extends BaseAdapter {
    static final String TAG = "DynamicStateListAdapter";
    /** texts longer than this show folded, with an "all" switch */
    private static final int FOLD_CONTENT_LENGTH = 140;

    /**
     * Weak, so the adapter, which the activity's views keep, does not itself keep the activity
     * alive.
     */
    final WeakReference<Activity> mContext;
    final boolean mIsTopic;
    LongClickPopUpMenu mCopyContentPopMenu;
    /** the activity's own list: it changes the list in place and calls notifyDataSetChanged */
    private final List<DynamicStateItem> mList;
    /**
     * Passed to each PicturesAdapter together with the row position.
     */
    private final CustomListView mListView;
    private final LayoutInflater mInflater;
    /**
     * Made once for the adapter's life and reused by every bind.
     */
    private final ExpressionSwitch mExpressionSwitch = new ExpressionSwitch();

    /**
     * unused is always null from the feed screen; the feed's own person or topic is in each item.
     */
    public DynamicStateListAdapter(DynamicStateListActivity activity, List<DynamicStateItem> list,
            Object unused, CustomListView listView, boolean isTopic, String friendJid) {
        mContext = new WeakReference<Activity>(activity);
        mList = list;
        mListView = listView;
        mIsTopic = isTopic;
        mInflater = LayoutInflater.from(activity);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout parameters from the layout file take
            // effect only once the list adds the row.
            convertView = mInflater.inflate(R.layout.dynamic_state_list_item, null);
            holder = new ViewHolder();
            holder.stateBg = (LinearLayout) convertView.findViewById(R.id.dynamic_item_bg);
            holder.headerIcon = (CircleView) convertView.findViewById(R.id.dynamic_item_header);
            holder.tvName = (TextView) convertView.findViewById(R.id.dynamic_item_name);
            holder.tvContent = (TextView) convertView.findViewById(R.id.dynamic_item_content);
            holder.tvExpandContent = (TextView) convertView.findViewById(R.id.dynamic_item_expand_content);
            holder.allContent = (TextView) convertView.findViewById(R.id.dynamic_item_all_content);
            holder.gvGallery = (GridView) convertView.findViewById(R.id.dynamic_item_gallery);
            holder.location = (LinearLayout) convertView.findViewById(R.id.dynamic_item_location_layout);
            holder.tvLocation = (TextView) convertView.findViewById(R.id.dynamic_item_location);
            holder.tvTime = (TextView) convertView.findViewById(R.id.dynamic_item_time);
            holder.deleteIcon = (IconText) convertView.findViewById(R.id.dynamic_item_delete);
            holder.praise = (LinearLayout) convertView.findViewById(R.id.dynamic_item_praise);
            holder.praiseImage = (IconText) convertView.findViewById(R.id.dynamic_item_praise_icon);
            holder.tvPraise = (TextView) convertView.findViewById(R.id.dynamic_item_praise_num);
            holder.comment = (LinearLayout) convertView.findViewById(R.id.dynamic_item_comment);
            holder.tvComment = (TextView) convertView.findViewById(R.id.dynamic_item_comment_num);
            holder.praiseCommentLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_item_praise_comment_layout);
            holder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_item_praise_names_layout);
            holder.praiseTextView = (TextView) convertView.findViewById(R.id.dynamic_item_praise_names);
            holder.divisionLine = (ImageView) convertView.findViewById(R.id.dynamic_item_division);
            holder.commentsList = (ListView) convertView.findViewById(R.id.dynamic_item_comments);
            holder.scanMoreComment = (TextView) convertView.findViewById(R.id.dynamic_item_more_comment);
            holder.progressLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_item_progress_layout);
            // The holder caches every child view, so later binds of a recycled row skip the
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Activity activity = mContext.get();
        DynamicStateItem item = mList.get(position);
        String stateId = item.getDynamicStateItemId();

        // publisher
        DynamicStateUtils.setPhotoIcon(holder.headerIcon,
                DynamicStateUtils.getLocalPhotoPath(Utils.completeJid(item.getPublisherUId())));
        holder.tvName.setText(item.getPublisherNickname());

        // text: @people and #topics become spans, then emoji codes become pictures
        AtSpannableString atSpan = new AtSpannableString(activity, item.getContent());
        SpannableString span = atSpan.getAtStringSpan();
        CharSequence content = mExpressionSwitch.replace(span);
        // The same listeners, built from the span and the raw text, serve both text views and the
        // row background, so folded and unfolded text behave alike.
        View.OnClickListener toDetail = new ClickToDetail(this, atSpan, stateId);
        View.OnLongClickListener toCopy = new ClickToCopy(this, item.getContent());
        for (TextView tv : new TextView[] {holder.tvContent, holder.tvExpandContent}) {
            tv.setText(content);
            // LinkMovementMethod makes the @ and # spans inside the text clickable.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setOnClickListener(toDetail);
            tv.setOnLongClickListener(toCopy);
        }
        holder.stateBg.setOnClickListener(toDetail);
        // The folded text view hides for a post with no text; the span is still built.
        holder.tvContent.setVisibility(TextUtils.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
        // Each bind starts folded: the expanded view is hidden and the switch is reset to its
        // unselected "all" label, since a recycled row may have been left expanded.
        holder.tvExpandContent.setVisibility(View.GONE);
        holder.allContent.setSelected(false);
        holder.allContent.setText(R.string.all_content);
        holder.allContent.setOnClickListener(new ClickAllText(holder.tvContent, holder.tvExpandContent));
        // The threshold is measured on the text after emoji conversion: a 141-character result
        // shows the switch, and a 140-character one does not.
        holder.allContent.setVisibility(content.length() > FOLD_CONTENT_LENGTH ? View.VISIBLE : View.GONE);

        // pictures
        List<DynamicStatePic> pictures = item.getPictures();
        if (pictures == null || pictures.isEmpty()) {
            holder.gvGallery.setVisibility(View.GONE);
            // The adapter is cleared so a recycled row does not keep the previous post's grid.
            holder.gvGallery.setAdapter(null);
        } else {
            holder.gvGallery.setVisibility(View.VISIBLE);
            holder.gvGallery.setAdapter(new PicturesAdapter(activity, pictures, item.getPublisherUId(),
                    stateId, holder.gvGallery, position, mListView, mIsTopic));
            holder.gvGallery.setOnItemClickListener(new ClickStatePic(this, pictures,
                    item.getPublisherUId(), stateId, mIsTopic));
        }

        // place and time
        DynamicStateLocation location = item.getLocation();
        // A location with an empty address counts as none.
        if (location != null && !TextUtils.isEmpty(location.getAddress())) {
            holder.location.setVisibility(View.VISIBLE);
            holder.tvLocation.setText(location.getAddress());
        } else {
            holder.location.setVisibility(View.GONE);
        }
        holder.tvTime.setText(Utils.formatDateString(item.getCreateTime()));

        // only the publisher may delete the post
        String me = StringUtils.parseName(UserUtils.currentUserJID());
        // Both ids are reduced with parseName before comparing, so only that part has to match.
        holder.deleteIcon.setVisibility(TextUtils.equals(me, StringUtils.parseName(item.getPublisherUId()))
                ? View.VISIBLE : View.GONE);

        // praise and comment counts
        holder.praiseImage.setTextColor(activity.getResources().getColor(
                item.getIsPraise() == 1 ? R.color.orange_red : R.color.mid_gray));
        holder.tvPraise.setText(String.valueOf(item.getNumberOfPraises()));
        holder.tvComment.setText(String.valueOf(item.getNumberOfComments()));

        // who praised, and the comments
        List<PraiseEntity> praises = item.getPraises();
        boolean hasPraise = praises != null && !praises.isEmpty();
        List<CommentEntity> comments = item.getDynamicComments();
        // A post without a comment list gets an empty one stored back on the item, so the comment
        // adapter below works on the item's own list.
        if (comments == null) {
            comments = new ArrayList<CommentEntity>();
            item.setDynamicComments(comments);
        }
        boolean hasComment = !comments.isEmpty();
        // The names are set only when there are praises; otherwise the layout is hidden and its
        // old text is left as it was.
        holder.praiseLayout.setVisibility(hasPraise ? View.VISIBLE : View.GONE);
        if (hasPraise) {
            holder.praiseTextView.setText(new PraiseSpannableString(activity, praises)
                    .getPraiseStringSpan(item.getNumberOfPraises()));
            holder.praiseTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // The divider shows only when both parts show; the whole praise-and-comment block hides
        // when neither has entries.
        holder.divisionLine.setVisibility(hasPraise && hasComment ? View.VISIBLE : View.GONE);
        holder.praiseCommentLayout.setVisibility(hasPraise || hasComment ? View.VISIBLE : View.GONE);
        DynamicListCommentListAdapter commentAdapter = new DynamicListCommentListAdapter(
                new WeakReference<DynamicStateListActivity>((DynamicStateListActivity) activity), comments, item);
        holder.commentsList.setAdapter(commentAdapter);
        // The row's loading indicator is reset to hidden on every bind.
        holder.progressLayout.setVisibility(View.GONE);
        holder.scanMoreComment.setText(R.string.scan_more_comment);
        // Shows when the post's comment count exceeds the comments held: 5 with 3 loaded shows it,
        // and 3 of 3 hides it.
        holder.scanMoreComment.setVisibility(item.getNumberOfComments() > comments.size() ? View.VISIBLE : View.GONE);

        // One listener per bind holds the item, holder and comment adapter, so every child tap
        // works on this row's current data.
        ItemChildViewClickListener clicker = new ItemChildViewClickListener(this, item, holder, commentAdapter);
        holder.headerIcon.setOnClickListener(clicker);
        holder.tvName.setOnClickListener(clicker);
        holder.deleteIcon.setOnClickListener(clicker);
        holder.praise.setOnClickListener(clicker);
        holder.comment.setOnClickListener(clicker);
        holder.scanMoreComment.setOnClickListener(clicker);
        return convertView;
    }

    /**
     * Praises the post on the server, then in the database and the item. Runs off the UI thread.
     */
    final boolean praiseState(DynamicStateItem item) {
        // The user's JID and nickname come from the local settings and are sent with the post id
        // and the publisher.
        UserItem user = OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserSetting();
        String stateId = item.getDynamicStateItemId();
        PraiseDynamicState.PraiseResult result = new PraiseDynamicState(stateId, user.getJid(),
                user.getNickName(), item.getPublisherUId(), item.getPublisherNickname()).praise();
        // A null result, or one marked unsuccessful, changes nothing locally.
        if (result == null || !result.isSuccess) {
            showLoginFail();
            return false;
        }
        // Example: with praises [B] and a count of 1, a success gives [me, B], count 2 and flag 1,
        // and each value is also written to the database.
        PraiseEntity praise = new PraiseEntity(result.getPraiseId(), StringUtils.parseName(user.getJid()),
                user.getNickName());
        // The new praise goes first, ahead of the existing ones, in a new list that replaces the
        // item's.
        List<PraiseEntity> praises = new ArrayList<PraiseEntity>();
        praises.add(praise);
        if (item.getPraises() != null) {
            praises.addAll(item.getPraises());
        }
        OperationDynamicState db = OperationDynamicState.getInstance(SnApp.getAppContext());
        db.addPraise(praise, stateId);
        item.setPraises(praises);
        item.setIsPraise(1);
        item.setNumberOfPraises(item.getNumberOfPraises() + 1);
        // Written after the item is updated, so the database gets the same values the item holds.
        db.updateDynamicStateItemPraiseNumber(stateId, item.getNumberOfPraises());
        db.updateDynamicStateItemIsPraiseFlag(stateId, 1);
        return true;
    }

    /**
     * Takes the user's praise back on the server, then in the database and the item. Runs off the
     * UI thread.
     */
    final boolean cancelPrasise(DynamicStateItem item) {
        UserItem user = OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserSetting();
        String stateId = item.getDynamicStateItemId();
        // Only a successful server call goes on to the local changes.
        if (!new CancelPraiseDynamicState(stateId, user.getJid()).cancelPraise()) {
            showLoginFail();
            return false;
        }
        String me = StringUtils.parseName(user.getJid());
        OperationDynamicState db = OperationDynamicState.getInstance(SnApp.getAppContext());
        List<PraiseEntity> praises = new ArrayList<PraiseEntity>();
        if (item.getPraises() != null) {
            for (PraiseEntity praise : item.getPraises()) {
                // Every praise whose parseName part matches the user's is dropped from the list
                // and deleted from the database by its stored uid, not only the first.
                if (me.equals(StringUtils.parseName(praise.getPraiseUid()))) {
                    db.deletePraiseByUID(stateId, praise.getPraiseUid());
                } else {
                    praises.add(praise);
                }
            }
        }
        // The item's list is replaced rather than edited, so the old list object stays as it was.
        item.setPraises(praises);
        item.setIsPraise(0);
        // The count drops by one however many entries were removed, and never below 0: a count of
        // 0 stays 0.
        item.setNumberOfPraises(Math.max(0, item.getNumberOfPraises() - 1));
        db.updateDynamicStateItemPraiseNumber(stateId, item.getNumberOfPraises());
        db.updateDynamicStateItemIsPraiseFlag(stateId, 0);
        return true;
    }

    private void showLoginFail() {
        final Activity activity = mContext.get();
        // The toast shows only while the app is not logged in, so a failure with a working login
        // shows nothing. It is posted to the UI thread because the praise calls run on a worker.
        if (activity != null && !SnApp.getApplication().isLoginOK()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.login_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Opens the picture viewer on the post's pictures at the tapped one.
     */
    final void startPicViewActivity(int position, String friJid, String stateId, boolean isTopic) {
        Activity activity = mContext.get();
        // With the activity gone, nothing is started.
        if (activity == null) {
            return;
        }
        Intent it = new Intent(activity, DynamicStatePicShowAcitivity.class);
        it.putExtra("com.mivaro.saas.extra.JID", friJid);
        it.putExtra("com.mivaro.saas.snmessenger.intent.extra.POSITION", position);
        it.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_TOPIC", isTopic);
        it.putExtra("com.mivaro.saas.snmessenger.intent.extra.STATE_ID", stateId);
        // Started from the held activity, so the viewer opens in that activity's task without a
        // new-task flag.
        activity.startActivity(it);
    }
}
