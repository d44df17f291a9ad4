/*
 * Watches the comment box: typing an @ opens the contact picker for mentions, and the send button
 * is enabled only while the box holds text. isAlreadyInput stops a second picker from opening
 * until onActivityResult clears it.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.mivaro.snmessenger.contacts.SelectContactsActivity;

class CommentTextWatcher implements TextWatcher {
    final DynamicStateDetailActivity activity;
    CommentTextWatcher(final DynamicStateDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count != 0 skips pure deletions, and s.charAt(start) is the first inserted character.
        // Typing '@' therefore triggers the picker, while pasting 'x@' does not.
        if (start >= 0 && count != 0 && !activity.isAlreadyInput) {
            if (TextUtils.equals(String.valueOf(s.charAt(start)), "@")) { 
                Intent intent = new Intent(activity, SelectContactsActivity.class);
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 3005);
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.NEED_NOTIFY_SOME", true);
                // The request code 10002 is the one onActivityResult checks before it reads the
                // picked friends.
                activity.startActivityForResult(intent, 10002);
                activity.isAlreadyInput = true;
            }          
        } 
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() != 0) {
            activity.mBtnSendMessage.setEnabled(true);
        } else {
            activity.mBtnSendMessage.setEnabled(false);
        }
    }
};
