/*
 * Looks up one stranger's presence off the main thread and greys their photo when offline. The
 * adapter is held weakly, so a collected adapter ends the thread without a lookup. The roster
 * service comes from the application object, and when it is missing the member counts as offline.
 * The result is posted through the adapter's handler so that CircleView is changed on the thread
 * that owns the grid.
 */
package com.mivaro.snmessenger.meeting;

import android.os.Process;

import com.mivaro.imengine.aidl.IRoster;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;

class ThreadStrangerStatusRefresher extends Thread
{
    private final WeakReference<MeetingMembersAdapter> mActivity;
    private CircleView mPicture;
    private String mFrJid;

    public ThreadStrangerStatusRefresher(MeetingMembersAdapter atv, final String friendJid, final CircleView picture)
    {
        mActivity = new WeakReference<MeetingMembersAdapter>(atv);
        mFrJid = friendJid;
        mPicture = picture;
    }

    @Override
    public void run()
    {
        // Background priority keeps these per-bind lookups from competing with UI work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        final MeetingMembersAdapter aty = mActivity.get();
        if (aty != null)
        {
            IRoster rosterService = SnApp.getApplication().mygetXmppRosterObject();
            try
            {
                final boolean grayscale;
                if (rosterService == null)
                {
                    grayscale = true;
                }
                else
                {
                    // A status of 0 turns grayscale on; any other value turns it off.
                    grayscale = rosterService.getPresenseStatus(mFrJid) == 0;
                }
                // The photo is a view of the grid, so it is changed on the main thread.
                aty.mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mPicture.setGrayscaleMode(grayscale);
                    }
                });
            }
            catch (Exception e)
            {
                LogX.e("", e.toString());
            }
        }
    }
}
