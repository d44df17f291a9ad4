/*
 * Fetches an employee's details off the main thread by JID and job number. It posts the record to
 * the given handler as message 5, with the record in `obj`. A null result posts nothing, so the
 * screen keeps the values it already shows.
 */
package com.mivaro.snmessenger.memberinfor;

import android.os.Handler;
import android.os.Message;

import com.mivaro.snmessenger.iq.vcard.GetVCard;
import com.mivaro.snmessenger.obj.EmployeeData;

class SearchSuningUserThread extends Thread {
    private final Handler mHandler;
    private Message msg;
    private EmployeeData result = null;
    private final String mFridJid;
    private final String jobNumber;

    public SearchSuningUserThread(Handler handler, String fridJid, String jobNumber){
        this.mHandler = handler;
        this.mFridJid = fridJid;
        this.jobNumber = jobNumber;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        result = GetVCard.getUserDetail(mFridJid, jobNumber);
        if(result != null) {
            msg = mHandler.obtainMessage();
            // colleague info found
            msg.what = 5;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }
}
