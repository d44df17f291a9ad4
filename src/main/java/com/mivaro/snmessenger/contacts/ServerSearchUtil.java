/*
 * Runs a user search against the server on a new background thread and turns each hit into a
 * ContactsEntity filed under a letter. Results are posted back to the main thread. There the
 * host's handler (when the context is a ContactsListActivity) and then the optional listener get
 * the same list, or null when the request failed. Every getInstance call makes a new instance;
 * nothing is cached between searches.
 */
package com.mivaro.snmessenger.contacts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.http.SearchSuningUserByHttpTemplate;
import com.mivaro.snmessenger.search.SearchFrdResult;
import com.mivaro.snmessenger.widget.IMProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Server search of the contacts screen: asks the employee search (EMP_SEARCH) for the query off
 * the main thread and gives the hits as contacts. A ContactsListActivity host shows a progress
 * dialog and gets the list as message 2010 on its handler; the listener, when given, gets it too.
 */
public final class ServerSearchUtil {

    public interface OnServerSearchListener {
        void onServerSearchResult(String query, List<ContactsEntity> result);
    }

    private final Context mContext;
    private final OnServerSearchListener mListener;

    private ServerSearchUtil(Context context, OnServerSearchListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static ServerSearchUtil getInstance(Context context, OnServerSearchListener listener) {
        return new ServerSearchUtil(context, listener);
    }

    public void searchContact(final String query) {
        final Handler hostHandler;
        if (mContext instanceof ContactsListActivity) {
            ContactsListActivity activity = (ContactsListActivity) mContext;
            hostHandler = activity.dbChangeHandler;
            // Stored on the activity and shown before the thread starts, so it is up for the whole
            // request.
            activity.mDialog = IMProgressDialog.show(activity, hostHandler,
                    activity.getString(R.string.loading_wait_dialog), Gravity.CENTER);
        } else {
            hostHandler = null;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread("ServerSearchUtil") {
            @Override
            public void run() {
                final List<ContactsEntity> result = search(query);
                // Both callbacks run on the main looper, so the handler message and the listener
                // may touch views; a null result reaches them unchanged.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hostHandler != null) {
                            hostHandler.obtainMessage(2010, result).sendToTarget();
                        }
                        if (mListener != null) {
                            mListener.onServerSearchResult(query, result);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Null when the request fails.
     */
    static List<ContactsEntity> search(String query) {
        List<SearchFrdResult> hits = new SearchSuningUserByHttpTemplate(query, "1", "200", "", false).getResult();
        if (hits == null) {
            return null;
        }
        List<ContactsEntity> result = new ArrayList<ContactsEntity>();
        for (SearchFrdResult hit : hits) {
            String sortKey = SortKey.getSortKeyByName(hit.getName());
            // The first character of the sort key becomes the letter, so a key starting with 'W'
            // gives "W". An empty key, or one starting with '|', files the hit under "#".
            String letter = (TextUtils.isEmpty(sortKey) || sortKey.charAt(0) == '|') ? "#" : "" + sortKey.charAt(0);
            result.add(new ContactsEntity(letter, hit.getName(), hit.getJid(), hit.getDuty(), hit.getDepartment()));
        }
        return result;
    }
}
