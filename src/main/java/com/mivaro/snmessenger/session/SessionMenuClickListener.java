/*
 * Connects the delete confirmation menu to DeleteSessionTask for one session. The first button
 * only hides the session locally, and the second also deletes its server history. Other buttons
 * are not overridden here.
 */
package com.mivaro.snmessenger.session;

import com.mivaro.snmessenger.widget.IMMenu;

class SessionMenuClickListener extends IMMenu.BaseIMMenuOnClickListener {
    final SessionListActivity activity;
    private final String sessionId;

    SessionMenuClickListener(SessionListActivity parent, String sessionId) {
        activity = parent;
        this.sessionId = sessionId;
    }

    @Override
    public void onBtn1Click() {
        // A new task is created for each click because an AsyncTask instance can execute only
        // once.
        new DeleteSessionTask(activity, false).execute(sessionId);
    }

    @Override
    public void onBtn2Click() {
        new DeleteSessionTask(activity, true).execute(sessionId);
    }
}
