/*
 * Holds references to the child views of one row of the dynamic state list so they can be read
 * without looking them up again. It has no logic, and only code in this package can reach its
 * package-private fields.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.tools.IconText;

/**
 * UI holder.
 * 
 *
 */
class ViewHolder {
    CircleView headerIcon;
    TextView tvName;
    TextView tvLocation;
    TextView tvContent;
    TextView tvExpandContent;
    ImageView divisionLine;
    TextView allContent;
    ListView commentsList;
    GridView gvGallery;
    TextView tvTime;
    TextView tvComment;
    TextView tvPraise;
    LinearLayout praiseCommentLayout;
    LinearLayout praiseLayout;
    TextView praiseTextView;
    TextView scanMoreComment;
    IconText praiseImage;
    IconText deleteIcon;
    LinearLayout stateBg;
    LinearLayout location;
    LinearLayout progressLayout;
    LinearLayout comment;
    LinearLayout praise;
}
