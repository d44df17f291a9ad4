/*
 * Connects the emoji panel to the comment box. delete sends a synthetic DEL key press to the box,
 * and input inserts the chosen emoji text at the cursor, converts the whole text with
 * ExpressionSwitch.replace and restores the cursor.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.text.Selection;
import android.view.KeyEvent;

import com.mivaro.snmessenger.session.EmojiView.Callback;

class EmojiCallback implements Callback {
    final DynamicStateDetailActivity activity;
    EmojiCallback(final DynamicStateDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void delete() {
        KeyEvent event = new KeyEvent(
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        activity.mInputMessage.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    @Override
    public void input(String content) {
        if (content!=null) {
            int insertIndex = activity.mInputMessage.getSelectionStart();
            activity.mInputMessage.getText().insert(insertIndex , content);
            // The cursor is read again after the insert, when it sits past the new text, because
            // setText below resets it.
            insertIndex = activity.mInputMessage.getSelectionStart();
            String text = activity.mInputMessage.getText().toString();
            activity.mInputMessage.setText(activity.mExpressionSwitch.replace(text));
            Selection.setSelection(activity.mInputMessage.getText(), insertIndex);
        }
    }
}
