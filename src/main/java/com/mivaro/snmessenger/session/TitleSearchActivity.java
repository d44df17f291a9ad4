/*
 * Shows the tab search screen and, when the intent holds a message bundle to forward, turns taps
 * on search results into a forward-to-this-chat flow. onCreate builds a TabSearchWidget whose
 * close callback hides the keyboard and finishes the activity. In forwarding mode it then finds
 * the result view inside that widget and installs MyOnClickListener on it. That listener asks for
 * confirmation in a PopUpMenu and, on OK, starts SessionActivity with the same bundle, so the
 * forward is completed in the chat screen, not here.
 */
package com.mivaro.snmessenger.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.search.TabSearchResultView;
import com.mivaro.snmessenger.search.TabSearchWidget;
import com.mivaro.snmessenger.util.UserUtils;
import com.mivaro.snmessenger.widget.PopUpMenu;

public class TitleSearchActivity extends SNBaseActivity {

    InputMethodManager mInputMethodManager;
    /**
     * 0 for plain search and 1 once the intent carries a forward bundle; it is passed to both the
     * widget and the result view so that both use the same mode.
     */
    private int mMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so that the window is created with the
        // keyboard already showing for the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.onCreate(savedInstanceState);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Bundle bundle = getIntent().getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
        if (bundle != null) {
            // forwarding mode
            mMode = 1;
        }
        setContentView(new TabSearchWidget(this, mMode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard with the clicked view's window token before finishing, so
                // that it does not stay up over the previous screen.
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
            }
        }));
        if (bundle != null) {
            // This lookup works only after setContentView, because the result view lives inside
            // the TabSearchWidget; if the id is not found, no forwarding listener is installed.
            TabSearchResultView resultView = (TabSearchResultView) findViewById(R.id.search_result_view);
            if (resultView != null) {
                resultView.setCustomListItemOnClicker(new MyOnClickListener(bundle, resultView, this));
                resultView.setMode(mMode);
            }
        }
    }

    /**
     * A static nested class, so it holds no implicit reference to the activity. It keeps the
     * forward bundle, the result view used to map a tapped row to an id, and the activity used to
     * build the popup.
     */
    static class MyOnClickListener implements View.OnClickListener {

        final Bundle mBundle;
        private final TabSearchResultView mTabSearchResultView;
        private Activity mActivity;
        /**
         * Replaced on every tap; the OK and cancel handlers read this field, so they dismiss the
         * popup from the latest tap.
         */
        PopUpMenu mPopUpMenu;

        MyOnClickListener(final Bundle bundle, final TabSearchResultView resultView,
                          final Activity mActivity) {
            mBundle = bundle;
            mTabSearchResultView = resultView;
            this.mActivity = mActivity;
        }

        @Override
        public void onClick(final View v) {
            String userId = mTabSearchResultView.getJidOnClick(v);
            MessageData data;
            // The popup is built and initialised before the id is checked, so for an empty id it
            // is created but never shown.
            mPopUpMenu = new PopUpMenu(mActivity, 0, v);
            mPopUpMenu.initPopMenu();

            if (!TextUtils.isEmpty(userId)) {
                final boolean isGroup;
                // Ids starting with "sn" are treated as one-to-one contacts, and the chat opens
                // with the JID extra. Any other id is treated as a group room whose message data
                // also records the current user, and the chat opens with ROOM_ID.
                if (userId.startsWith("sn")) {
                    data = new MessageData(MessageData.Direction.OUTGOING, userId, "body", null);
                    isGroup = false;
                } else {
                    data = new MessageData(MessageData.Direction.OUTGOING, userId, UserUtils.currentUserJID(), "body", false, null);
                    isGroup = true;
                }
                mPopUpMenu.showMenu();
                Button okButton = mPopUpMenu.getOkButton();
                Button cancleButton = mPopUpMenu.getCancleButton();
                mPopUpMenu.getContent().setText(String.format(mActivity.getString(R.string.confirm_forward_to_S), data.getContact() + ""));
                okButton.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        mPopUpMenu.dismissMenu();
                        // Starts the chat from the context of the tapped result row, not from the
                        // context of the popup button.
                        Context context = v.getContext();
                        Intent session = new Intent();
                        session.setClass(context,SessionActivity.class);
                        session.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", data.getContact());
                        if (isGroup) {
                            session.putExtra("com.mivaro.saas.extra.ROOM_ID", data.getUser());
                        } else {
                            session.putExtra("com.mivaro.saas.extra.JID", data.getUser());
                        }
                        session.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", data.getSessionID());
                        session.putExtra("com.mivaro.saas.snmessenger.intent.extra.S_FROM_CONTACTLISTACTIVITY ", true);
                        // mBundle is the forward payload; passing it under the same key hands the
                        // message to SessionActivity.
                        if (null != mBundle) {
                            session.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", mBundle);
                        }
                        // Sets the app-wide from-contacts flag before the session screen is
                        // started.
                        SnApp.setFromContacts(true);
                        context.startActivity(session);
                    }
                });
                cancleButton.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v2) {
                        mPopUpMenu.dismissMenu();
                    }

                });
            }
        }

    }
}
