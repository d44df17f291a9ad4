/*
 * Turns a praise list into one comma-joined line of nicknames in which each nickname is a tappable
 * span. getPraiseStringSpan lays out the names and spans. When a name is tapped, its Clickable
 * stores its index in mClickedPraiseIndex on the owning object, then calls the shared
 * mPraiseTextViewClickedListener, which reads that index to open the tapped user's state list
 * through Utils. The host activity is held weakly, so the listener passes on whatever the
 * reference still holds at tap time.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.friendcircle.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PraiseSpannableString {
    final List<PraiseEntity> mPraiseList;// 评论点赞的列表
    final WeakReference<Activity> mActivity;// 弱引用宿主activity
    /**
     * Written by Clickable.onClick just before it calls the shared listener, which reads it; it
     * has no meaning outside that pair of calls.
     */
    int mClickedPraiseIndex;

    public PraiseSpannableString(Activity activity, List<PraiseEntity> praiseList) {
        mPraiseList = praiseList;
        mActivity = new WeakReference<>(activity);
    }

    /**
     * praisesNum only decides whether the suffix is added; the names and spans come from
     * mPraiseList, so the two can differ.
     */
    public SpannableString getPraiseStringSpan(int praisesNum) {// 根据点赞列表的长度设置点赞数目的显示以及监听的设置
        List<Integer> length = new ArrayList<Integer>();// 点赞人数的名字的长度
        ClickableSpan clickableSpan = null;
        StringBuffer praiseTxtBuffer = new StringBuffer();

        if (mPraiseList != null && !mPraiseList.isEmpty()) {
            int praisesSize = mPraiseList.size();
            for (int i = 0; i < praisesSize; i++) {
                String praiseNickName = mPraiseList.get(i).getPraiseNickName();
                // Records each name's length so the second loop can place the spans; an empty or
                // null name counts as 0.
                length.add(TextUtils.isEmpty(praiseNickName) ? 0 : praiseNickName.length());
                praiseTxtBuffer.append("" + praiseNickName);
                if (i != praisesSize - 1) {
                    praiseTxtBuffer.append(",");
                }
            }
        }
        // The suffix follows the last name with no comma and gets no span, so it is not clickable.
        if (praisesNum > 6) {// 需要在点赞的列表后面添加"等好友已赞"的文字
            praiseTxtBuffer.append("等好友已赞");
        }
        String praiseTxt = praiseTxtBuffer.toString();
        /* 设置textview的显示内容值 */
        SpannableString spanStr = new SpannableString(praiseTxt);
        int count = length.size();
        int begin = 0;
        // Span offsets step past each name plus its one-character comma: for names "Ann" and "Bo"
        // the text is "Ann,Bo", the first span covers 0 to 3, and the second begins at 0+3+1=4 and
        // ends at 6.
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                begin = 0;

            } else {
                begin = begin + length.get(i - 1) + 1;
            }
            final int end = begin + length.get(i);
            // A new Clickable per name fixes its own index i, while all of them share the one
            // listener.
            clickableSpan = new Clickable(this, mPraiseTextViewClickedListener, i);
            spanStr.setSpan(clickableSpan, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanStr;
    }

    private final View.OnClickListener mPraiseTextViewClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (mPraiseList != null) {
                if (mPraiseList.size() >= mClickedPraiseIndex) {
                    Utils.startActivtyToDynamicStateList(mPraiseList.get(mClickedPraiseIndex).getPraiseUid(),
                            mPraiseList.get(mClickedPraiseIndex).getPraiseNickName(), mActivity.get());
                }
            }
        }
    };

    /** 点击昵称的回调监听，记录被点击昵称的位置后回调 */
    static class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;
        private final int mIndex;
        final PraiseSpannableString owner;

        public Clickable(PraiseSpannableString owner, View.OnClickListener listener,
                int index) {
            super();
            this.owner = owner;
            mListener = listener;
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            owner.mClickedPraiseIndex = mIndex;
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {// 重写updateDrawState，当然也可以新开一个类继承ClickableSpan
            // Keeps the default link styling, then drops the underline and colours the name with
            // the theme green, taken from the application context's resources rather than the
            // activity.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(SnApp.getAppContext().getResources()
                    .getColor(R.color.theme_green));
        }

    }

}
