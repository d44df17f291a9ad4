/*
 * Connects the emoji panel to the message input. delete sends a DEL key-down to the field. input
 * inserts a name at the cursor, reruns the whole text through mExpressionSwitch.replace, and puts
 * the cursor back.
 */
package com.mivaro.snmessenger.session;

import android.text.Selection;
import android.view.KeyEvent;

class SessionEmojiCallback implements EmojiView.Callback {

    final SessionActivity activity;

    SessionEmojiCallback(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void delete() {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        activity.mInputMessage.onKeyDown(KeyEvent.KEYCODE_DEL, event);

    }

    @Override
    public void input(String name) {
        if (name != null) {
            int start = activity.mInputMessage.getSelectionStart();

            activity.mInputMessage.getText().insert(start, name);
            // Read after the insert so the cursor lands just past the new name once setText resets
            // the selection.
            start = activity.mInputMessage.getSelectionStart();
            name = activity.mInputMessage.getText().toString();
            CharSequence tmpName = activity.mExpressionSwitch.replace(name);
            activity.mInputMessage.setText(tmpName);
            Selection.setSelection(activity.mInputMessage.getText(), start);
        }

    }
}
