/*
 * Builds the clickable text of one comment for either the state list or the detail screen, and
 * routes taps on it. getCommentStringSpan assembles the text from the CommentEntity and records
 * each name and each {{...}} mention as a Position. It then lays a gray ClickableReply over the
 * comment body and a green Clickable over every recorded Position. All spans call one shared
 * listener. A Clickable first stores its index in detailsPosition, and the listener reads and
 * clears that index to choose between opening a person's state list and starting a reply.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.BaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.friendcircle.Utils;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateItem;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateListActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommentSpannableString
{
    /**
     * These match the literals the two constructors store in showType; getCommentStringSpan
     * compares showType with the list value to decide whether the leading name is added.
     */
    public static final String SHOW_COMMENT_AT_DETAILS = "show_at_details";
    public static final String SHOW_COMMENT_AT_LIST = "show_at_list";
    final CommentEntity mCommentEntity;
    /**
     * Index of the last Clickable tapped. It stays -1 until a name or mention is tapped and is
     * reset to -1 once that tap is handled.
     */
    int detailsPosition = -1;
    /**
     * A Clickable's index points into this list; starts and ends are offsets into the final text.
     */
    final List<Position> positionList = new ArrayList();
    /**
     * Holds the one body range; getCommentStringSpan adds to both lists without clearing them, so
     * a second call on the same instance appends further entries.
     */
    private final List<Position> positionReplyList = new ArrayList();
    /**
     * Exactly one of these two references is set, depending on the constructor used; the listener
     * tests mDetailActivity for null to pick the screen.
     */
    final WeakReference<DynamicStateListActivity> mListActivity;
    final WeakReference<DynamicStateDetailActivity> mDetailActivity;
    private String showType;
    /**
     * Set only by the list constructor and handed back to setReplayInfo when replying from the
     * list.
     */
    DynamicStateItem dynamicItem;
    /**
     * Every span shares this listener. When detailsPosition is set, a tap opens the tapped
     * person's state list; otherwise it starts a reply on the owning screen.
     */
    private final View.OnClickListener mCommentTextViewClickedListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {

            // Typed as BaseActivity so either screen can be passed to
            // Utils.startActivtyToDynamicStateList.
            BaseActivity activity = null;

            DynamicStateDetailActivity detailsActivity = null;
            DynamicStateListActivity listActivity = null;


            // If the activity behind the weak reference is gone, activity stays null and the tap
            // is dropped, though detailsPosition is still cleared.
            if (mDetailActivity != null) {
                detailsActivity = mDetailActivity.get();
                activity =detailsActivity;
            } else {
                listActivity = mListActivity.get();
                activity = listActivity;
            }

            // The index is read and then cleared before use, so a later tap on the body span,
            // which never sets it, goes to the reply branch and does not reuse a stale name.
            int position = detailsPosition;
            detailsPosition = -1;
            if (null != activity) {
                if ((position == -1) || (positionList.size() == 0)) {
                    if (null != detailsActivity) {
                        detailsActivity.replyComment(mCommentEntity.getCommentId(), mCommentEntity.getReplyCmtNick(), mCommentEntity.getReplyCmtUid());
                    }  else {
                        listActivity.setReplayInfo(dynamicItem, mCommentEntity.getReplyCmtNick(), mCommentEntity);
                    }
                }else {
                    // The uid and name stored with the tapped name or mention are used.
                    Position tapped = positionList.get(position);
                    Utils.startActivtyToDynamicStateList(tapped.uid, tapped.nick,activity);
                }


            }

        }
    };

    public CommentSpannableString(WeakReference<DynamicStateListActivity> listActivity, CommentEntity commentEntity, DynamicStateItem dynamicItem)
    {
        this.mCommentEntity = commentEntity;
        this.mListActivity = listActivity;
        this.mDetailActivity = null;
        this.showType = "show_at_list";
        this.dynamicItem = dynamicItem;
    }

    /**
     * Detail mode leaves dynamicItem null; replyComment takes the comment id, nick and uid
     * instead.
     */
    public CommentSpannableString(WeakReference<DynamicStateDetailActivity> detailActivity, CommentEntity commentEntity)
    {
        this.mCommentEntity = commentEntity;
        this.showType = "show_at_details";
        this.mDetailActivity = detailActivity;
        this.mListActivity = null;
    }

    /**
     * Collects the raw text between each {{ and }}, in the order met.
     */
    private final ArrayList<String> mAtList = new ArrayList();

    public SpannableString getCommentStringSpan()
    {
        StringBuffer commenBuffer = new StringBuffer();
        int listEnd = 0;
        // With reply id "0" the colon follows this name; otherwise the reply string and second
        // name below supply it.
        if (TextUtils.equals(this.showType, "show_at_list")) {
            if (!this.mCommentEntity.getReplyCmtId().equals("0")) {
                commenBuffer.append(this.mCommentEntity.getReplyCmtNick());
            } else {
                commenBuffer.append(this.mCommentEntity.getReplyCmtNick() + ":");
            }
            listEnd = commenBuffer.toString().length();
            this.positionList.add(new Position(0, listEnd, this.mCommentEntity.getReplyCmtUid(), this.mCommentEntity.getReplyCmtNick()));
        }
        // A reply id other than "0" adds the reply string and then the entity's own nick, whose
        // Position runs from after the reply string to after the colon.
        if (!this.mCommentEntity.getReplyCmtId().equals("0")) {
            commenBuffer.append(SnApp.getAppContext().getResources().getString(R.string.dynamic_state_string_comment_reply));
            int sizermark = commenBuffer.toString().length();
            commenBuffer.append(this.mCommentEntity.getNick());
            commenBuffer.append(":");
            listEnd = commenBuffer.toString().length();
            this.positionList.add(new Position(sizermark,listEnd, this.mCommentEntity.getUid(), this.mCommentEntity.getNick()));
        }

        // Every space in the content is removed, not only the trimmed ends, so "a b" shows as
        // "ab".
        String commentString = commenBuffer.append(this.mCommentEntity.getContent().trim().replaceAll(" ", "")).toString();

        String atContentString = commentString;
        String atString;
        String atNames;

        StringBuffer atBuffer = new StringBuffer();

        // Mentions are written as {{id|name}}; replace each with @name and make it clickable
        while (atContentString.indexOf("{{") != -1 && atContentString.indexOf("}}") != -1) {
            int posation = atContentString.indexOf("{{");
            // A "}}" before the next "{{" ends the loop; the text is copied over only if nothing
            // has been rewritten yet.
            if (atContentString.indexOf("}}") < posation)
            {
                 if( atBuffer.length() == 0 )
                     atBuffer.append(atContentString);
                 break;

            } else {

                atString = atContentString.substring(posation + 2, atContentString.indexOf("}}"));
                this.mAtList.add(atString);

                atNames = atString.substring(atString.indexOf("|") + 1);

                // Offsets in atBuffer equal final offsets because atContentString began as the
                // whole text, prefix included.
                atBuffer.append(atContentString.substring(0, posation));

                int replayStart = atBuffer.toString().length();

                atBuffer.append("@");
                atBuffer.append(atNames);
                int replayEnd = atBuffer.toString().length();
                int bar = atString.indexOf("|");
                // The uid is the inner text from its second character up to the bar; with no bar,
                // or a bar in first place, the comment's own uid is used.
                String atUid = bar < 1 ? this.mCommentEntity.getUid() : atString.substring(1, bar);
                this.positionList.add(new Position(replayStart, replayEnd, atUid, atNames));
                atContentString = atContentString.substring(atContentString.indexOf("}}") + 2);
                // Once no complete pair remains, the rest goes in as plain text.
                if (atContentString.indexOf("{{") == -1 || atContentString.indexOf("}}") == -1) {
                    atBuffer.append(atContentString);
                    break;
                }
            }
        }
        atContentString = atBuffer.toString();
        // An empty atBuffer means no mention was rewritten, so commentString is kept.
        if( !TextUtils.isEmpty(atContentString)) commentString = atContentString;

        int commenEnd = commentString.length();

        // In detail mode without a reply, listEnd is 0 and this range covers the whole text.
        this.positionReplyList.add(new Position(listEnd, commenEnd));

        SpannableString spannableString = new SpannableString(commentString);
        for (int i = 0; i < this.positionReplyList.size(); i++) {
            // Text inserted at either edge is not spanned.
            spannableString.setSpan(new ClickableReply(this.mCommentTextViewClickedListener, i), this.positionReplyList.get(i).start, this.positionReplyList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Name and mention spans overlap the body span added above.
        for(int j = 0; j < this.positionList.size(); j++) {
            spannableString.setSpan(new Clickable(this.mCommentTextViewClickedListener, j), this.positionList.get(j).start, this.positionList.get(j).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * The two-argument form, used for the body range, carries no uid or nick.
     */
    class Position
    {
        final int end;
        final int start;
        final String uid;
        final String nick;

        public Position(int start, int end) {
            this(start, end, null, null);
        }

        public Position(int start, int end, String uid, String nick) {
            this.start = start;
            this.end = end;
            this.uid = uid;
            this.nick = nick;
        }
    }

    class Clickable extends ClickableSpan implements View.OnClickListener
    {
        private final int mIndex;
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener onclicklistener, int index) {
            super();
            this.mListener = onclicklistener;
            this.mIndex = index;
        }

        /**
         * Recording the index sends the shared listener to the state-list branch.
         */
        public void onClick(View view)
        {
            detailsPosition = this.mIndex;
            this.mListener.onClick(view);
        }

        public void updateDrawState(TextPaint textPaint)
        {
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
            textPaint.setColor(SnApp.getAppContext().getResources().getColor(R.color.theme_green));
        }
    }

    /**
     * Never sets detailsPosition, so a tap on the body starts a reply.
     */
    class ClickableReply extends ClickableSpan implements View.OnClickListener
    {
        private final View.OnClickListener mListener;

        public ClickableReply(View.OnClickListener onclicklistener, int index) {
            super();
            this.mListener = onclicklistener;
        }

        public void onClick(View view)
        {
            this.mListener.onClick(view);
        }

        public void updateDrawState(TextPaint textPaint)
        {
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
            textPaint.setColor(SnApp.getAppContext().getResources().getColor(R.color.mid_gray));
        }
    }
}
