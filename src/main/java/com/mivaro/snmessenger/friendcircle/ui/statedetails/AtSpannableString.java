/*
 * Turns text with {{...}} markers into a SpannableString in which each marker becomes a tappable
 * green label with no underline. A token that starts with "@" is shown as @name, and a token
 * shaped like #title#|id is shown as #title#. getAtStringSpan records each raw token in mAtList
 * and its kind in mListType, then attaches one Clickable per token whose index matches its list
 * position. On a tap, Clickable stores that index in mClickedPraiseIndex and runs one of two
 * shared listeners: one hands the token to SessionActivity.pasteClickText, the other opens a
 * user's or topic's list screen. The activity is held weakly, and each click path checks that it
 * still exists.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.friendcircle.Utils;
import com.mivaro.snmessenger.friendcircle.ui.topicsearch.TopicListActivity;
import com.mivaro.snmessenger.obj.Topic;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AtSpannableString {

    /**
     * Held weakly; both listeners return without acting once get() yields null.
     */
    final WeakReference<Activity> mActivity;
    /**
     * Index of the span last tapped, written by Clickable.onClick just before it calls the shared
     * listener, which reads it to pick the token.
     */
    int mClickedPraiseIndex;
    private final String mContent;
    /**
     * Raw text between the braces, in the order found; entry i belongs to the span built from
     * colorMaps entry i in the same loop pass.
     */
    final ArrayList<String> mAtList = new ArrayList<>();
    /**
     * Parallel to mAtList: 0 for a token starting with "@", 1 for any other token.
     */
    final ArrayList<Integer> mListType = new ArrayList<>();
    /**
     * elapsedRealtime of the last tap handled by mAtSpannableListener; the session listener leaves
     * it unchanged.
     */
    long mLastFireTime = 0;


    private final View.OnClickListener mAtSpannableListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = mActivity.get();
            if (mAtList.size() < mClickedPraiseIndex || activity == null) {
                return;
            }
            mLastFireTime = SystemClock.elapsedRealtime();
            String content = mAtList.get(mClickedPraiseIndex);
            int listType = mListType.get(mClickedPraiseIndex);
            if (listType == 0) {
                String jid = "";
                String userName = "";
                // Only tokens longer than 12 characters act: characters 1 to 10 become jid, index
                // 11 is skipped, and the rest from index 12 becomes userName.
                if (!TextUtils.isEmpty(content) && content.length() > 12) {
                    jid = content.substring(1, 11);
                    userName = content.substring(12);
                    if (!jid.contains("tx")) {
                        Utils.startActivtyToDynamicStateList(jid, userName, activity);
                    }
                }
            } else {
//          #话题标题#|话题id
                Topic t = parseTopicItem(content);
                Intent intent = new Intent();
                intent.setClass(SnApp.getAppContext(), TopicListActivity.class);
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_MODE",
                        "mode_one_topic");
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID",
                        String.valueOf(t.getTopicId()));
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_NAME",
                        t.getTopicName());
                activity.startActivity(intent);
            }

        }

        // For "#Sports#|42", indexOf("#|") is 7, giving id parseInt("42") = 42 and name "Sports"
        // (characters 1 to 6); a non-numeric id throws here.
        private Topic parseTopicItem(String content) {
            int tagIndex = content.indexOf("#|");
            return new Topic(Integer.parseInt(content.substring(tagIndex + 2)), content.substring(1,
                    tagIndex));
        }
    };

    private final View.OnClickListener mSessionAtSpannableListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SessionActivity _activity = (SessionActivity) mActivity.get();
            try {
                if (mAtList.size() < mClickedPraiseIndex || _activity == null) {
                    return;
                }
                String content = mAtList.get(mClickedPraiseIndex);
                // The token goes back wrapped in braces along with the text after its first "|",
                // e.g. "@abc|Tom" gives "{{@abc|Tom}}" and "Tom".
                _activity.pasteClickText("{{" + content + "}}", content.substring(content.indexOf
                        ("|") + 1));
            } catch (Exception e) {
                LogX.e(AtSpannableString.class.getSimpleName(), "", e);
            }
        }
    };


    public AtSpannableString(Activity activity, String content) {
        mActivity = new WeakReference<Activity>(activity);
        mContent = content;
    }


    public SpannableString getAtStringSpan() {
        StringBuffer content = new StringBuffer();

        //存放需要设置样式的位置和值
        ArrayList<Position> colorMaps = new ArrayList<Position>();
        // String concatenation turns a null mContent into the text "null" instead of throwing.
        String contentTmp = "" + mContent;
        while (contentTmp.indexOf("{{") != -1 && contentTmp.indexOf("}}") != -1) {
            int aTmy = contentTmp.indexOf("{{");
            int bTmy = contentTmp.indexOf("}}");
            // If the first "}}" comes before the first "{{", parsing stops.
            if (bTmy >= aTmy) {
                String aim = contentTmp.substring(aTmy + 2, bTmy);
                mAtList.add(aim);

                String nick = "";
                boolean isAtTerrylee = aim.startsWith("@");
                mListType.add(isAtTerrylee ? 0 : 1);
                if (isAtTerrylee) {
                    nick = aim.substring(aim.indexOf("|") + 1);
                } else {
                    if (aim.contains("#") && aim.contains("|")) {
                        // For "#Sports#|42", indexOf("|") is 8, so characters 1 to 6 give
                        // "Sports"; both '#' marks are dropped here and added back below.
                        nick = aim.substring(1, aim.indexOf("|") - 1);
                    } else {
                        // A non-@ token missing '#' or '|' abandons all styling and returns the
                        // original text, while the entries already added to mAtList and mListType
                        // stay.
                        return new SpannableString("" + mContent);
                    }
                }
                content.append(contentTmp.substring(0, aTmy));

                int aPoi = content.toString().length();
                if (isAtTerrylee) {
                    content.append("@").append(nick);
                } else {
                    content.append("#").append(nick).append("#");
                }
                int bPoi = content.toString().length();
                // 记录要改变颜色的文字的起止位置
                Position position = new Position(aPoi, bPoi);
                colorMaps.add(position);
                contentTmp = contentTmp.substring(bTmy + 2);
                // Trailing text is appended only when no further complete pair remains; otherwise
                // the next pass copies it as that pair's prefix.
                if (contentTmp.indexOf("{{") == -1 || contentTmp.indexOf("}}") == -1) {
                    content.append(contentTmp);
                }
            } else {
                // "}}"出现在"{{"之前时，若尚无内容则直接显示原文
                if (content.length() == 0)
                    content.append("" + mContent);
                break;
            }

        }
        String contentStr = content.toString();
        // Empty output, as from an empty mContent, falls back to the raw text.
        if (TextUtils.isEmpty(contentStr)) {
            contentStr = "" + mContent;
        }

        SpannableString spannableString = new SpannableString(contentStr);
        // 根据记录的值改变样式
        int size = colorMaps.size();
        // One listener is chosen for all spans, based on whether a SessionActivity is currently
        // active.
        if (SessionActivity.getActivateActivity() != null) {
            for (int i = 0; i < size; i++) {
                Position colorMap = colorMaps.get(i);
                spannableString.setSpan(new Clickable(mSessionAtSpannableListener, i),
                        colorMap.start, colorMap.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            for (int i = 0; i < size; i++) {
                Position colorMap = colorMaps.get(i);
                spannableString.setSpan(new Clickable(mAtSpannableListener, i),
                        colorMap.start, colorMap.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    public long getLastFireTime() {
        return mLastFireTime;
    }

    /**
     * Span that writes its token index into the enclosing instance before delegating, so one
     * listener object serves every span.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;
        private final int mIndex;

        public Clickable(View.OnClickListener l, int index) {
            mListener = l;
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            mClickedPraiseIndex = mIndex;
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Replaces the default link underline and color with no underline and theme_green from
            // the app resources.
            ds.setUnderlineText(false);
            Context context = SnApp.getAppContext();
            Resources resources = context.getResources();
            ds.setColor(resources.getColor(R.color.theme_green));
        }
    }

    /**
     * Half-open character range [start, end) in the built text, as setSpan takes it.
     */
    class Position {
        public int start;
        public int end;

        public Position(int start, int end) {
            this.start = start;
            this.end = end;
        }

    }
}
