/*
 * Receives messages on the Looper of the thread that built it and switches on msg.what: 1008
 * applies a loaded comment result to an ItemChildViewClickListener's views, 1006 shows a
 * network-error toast, and 10000 asks a DynamicStateListAdapter to redraw. Each constructor fills
 * only one of the two weak references, so an instance serves either a listener or an adapter.
 * Either referent can be collected while messages are still queued.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.GetDynamicState.GetDynamicStateResult;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;

/**
 * activity handler.
 *
 */
class ActivityHandler extends Handler {
    protected WeakReference<DynamicStateListAdapter> mActivity = null;
    protected WeakReference<ItemChildViewClickListener> clicker = null;

    ActivityHandler(ItemChildViewClickListener clicker) {
        this.clicker = new WeakReference<ItemChildViewClickListener>(clicker);
    }

    ActivityHandler(DynamicStateListAdapter activity) {
        mActivity = new WeakReference<DynamicStateListAdapter>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // Read before the switch; it stays null when this handler was built for a listener or the
        // adapter has been collected, which case 10000 checks before use.
        DynamicStateListAdapter activity = null;
        if (mActivity != null) {
            activity = mActivity.get();
        }
        switch (msg.what) {
            // comments loaded
            case 1008:
                if (clicker.get() != null) {
                    ItemChildViewClickListener cilc = clicker.get();
                    // Hides the loading row and turns the toggle into its collapse label, marking
                    // the comments as expanded.
                    cilc.progressLayout.setVisibility(View.GONE);
                    cilc.scanMoreComment.setVisibility(View.VISIBLE);
                    cilc.scanMoreComment.setText(R.string.rollup_content);
                    cilc.isExpand = true;
                    GetDynamicStateResult result = (GetDynamicStateResult) msg.obj;
                    // The same list object goes to the listener, the state item and the comment
                    // adapter, so all three share one copy.
                    cilc.commentDataList = result.getCommentList();
                    cilc.dynamisStateItem.setDynamicComments(cilc.commentDataList);
                    cilc.mCommentListAdapter.setListData(cilc.commentDataList);
                    // An empty result still replaces the old comments and the toast only reports
                    // it; the result-code check below is separate, so both toasts may appear.
                    if (cilc.commentDataList.isEmpty()) {
                        Toast.makeText(SnApp.getAppContext(),
                                SnApp.getAppContext().getResources().getString(R.string.dynamic_state_expend_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                    // permission denied
                    if (result.getResultCode() == 490) {
                        Toast.makeText(SnApp.getAppContext(), R.string.funcion_permission_denied,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // network error while loading comments
            case 1006:
                Toast.makeText(SnApp.getAppContext(), R.string.get_message_network_error, Toast.LENGTH_SHORT).show();
                break;
            // refresh the list
            case 10000:
                if (activity != null) {
                    LogX.d(DynamicStateListAdapter.TAG, "refresh UI!!!!");
                    activity.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }
}
