/*
 * Toggles a post between short and full text. The clicked view's selected flag holds the state;
 * each click flips it, swaps the toggle label and shows exactly one of the two text views.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import android.view.View;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;

/**
 * expand or collapse text. 
 *
 */
class ClickAllText implements View.OnClickListener {
    private final TextView expandContent;
    private final TextView content;

    public ClickAllText(View allContent, TextView expandContent) {
        this.content = (TextView) allContent;
        this.expandContent = expandContent;
    }

    @Override
    public void onClick(View v) {
        boolean isSelected = !v.isSelected();
        v.setSelected(isSelected);
        ((TextView) v).setText(isSelected ? R.string.rollup_content : R.string.all_content);
        // Selected means expanded: the short content hides and the expanded content shows.
        content.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        expandContent.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }
}
