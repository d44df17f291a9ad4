/*
 * Hides burn-after-reading messages when a countdown ends. Starting a timer stamps each message's
 * start time and adds it to the app-wide countdown list; onFinish hides each message in the
 * database, broadcasts its id for deletion, marks the batch burned on the server side and removes
 * it from that list. After a restart, filterBurnedMsgAndRestartTimer uses the stored start times
 * to hide expired messages at once or start a timer for the time left.
 */
package com.mivaro.snmessenger.session;

import android.content.Intent;
import android.os.CountDownTimer;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BurnAfterReadingTimer extends CountDownTimer {
    private static String TAG = "BurnAfterReadingTimer";
    /**
     * Full burn delay of 30000 ms, which filterBurnedMsgAndRestartTimer uses to work out the time
     * left; ticks come every 1000 ms.
     */
    public static final long MILLIS_IN_FUTURE = 1000 * 30;
    public static final long COUNT_DOWN_INTERVAL = 1000;

    /**
     * Messages this timer will hide; the two-argument constructor leaves it empty, so onFinish
     * then hides nothing.
     */
    private List<MessageData> mMessageDataList = new ArrayList<MessageData>();

    public BurnAfterReadingTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public BurnAfterReadingTimer(long millisInFuture, long countDownInterval,
            List<MessageData> messageData) {
        super(millisInFuture, countDownInterval);
        this.mMessageDataList = messageData;
        for (MessageData md : messageData) {
            // Each message goes into the shared countdown list, from which onFinish removes it.
            SnApp.sCuntDownMsgDataList.add(md);
            LogX.d("CuntDownMsgDataList", "BurnAfter" + md.getId());
        }
    }

    @Override
    public void onFinish() {
        synchronized (mMessageDataList) {
            for (MessageData md : mMessageDataList) {
                final int msgId = md.getId();
                LogX.d(TAG, "hide the message" + md.getMessageBody());
                // The delete broadcast carrying the message id is sent only when the database hide
                // succeeded.
                if (MessageData.hideFromDB(md, false)) {
                    Intent intent =
                            new Intent(
                                    "com.mivaro.saas.snmessenger.intent.action.DELETE_MSG");
                    intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID", msgId);
                    SnApp.getAppContext().sendBroadcast(intent);
                } else {
                    LogX.d(TAG, "message hide fail");
                }
            }

            // The whole list is passed, including messages whose hide failed.
            MessageData.setServerBurned(mMessageDataList, true);

            synchronized (SnApp.sCuntDownMsgDataList) {
                SnApp.sCuntDownMsgDataList.removeAll(mMessageDataList);
                for (MessageData md : SnApp.sCuntDownMsgDataList) {
                    LogX.d("CuntDownMsgDataList", "BurnAfter finish--" + md.getId());
                }
            }
        }
    }

    /**
     * 为消息启动阅后即焚计时器，并把开始时间写入数据库
     * 
     * @param delayTime
     * @param messgeDatas
     */
    public static void startTimerAndUpdateDB(long delayTime, List<MessageData> messgeDatas) {
        // A null list starts nothing. The timer starts before the start time is stamped, so the
        // stored time can be slightly later than the real start.
        if (messgeDatas != null) {

            new BurnAfterReadingTimer(delayTime, BurnAfterReadingTimer.COUNT_DOWN_INTERVAL,
                    messgeDatas).start();

            String startTime = String.valueOf(System.currentTimeMillis());

            for (MessageData data : messgeDatas) {
                data.setBurnTimerStartTime(startTime);
            }
            
            MessageData.updateInBackground(messgeDatas);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        LogX.d(TAG, "after " + millisUntilFinished / 1000 + "s will hide these messages");
    }

    /**
     * 已开始计时且未隐藏的消息：超时的直接隐藏，否则用剩余时间重新启动计时器
     * 
     * @param messageDatas
     */
    public static void filterBurnedMsgAndRestartTimer(List<MessageData> messageDatas) {
        long nowTime = System.currentTimeMillis();
        List<MessageData> burnedMsgs = new ArrayList<MessageData>();
        Iterator<MessageData> iterator = messageDatas.iterator();
        while (iterator.hasNext()) {
            MessageData data = iterator.next();
            String startTimerTime = data.getBurnTimerStartTime();
            if (startTimerTime != null && !data.isMsgHidden()) {
                // Elapsed ms since the stored start; e.g. a start 12000 ms ago gives a new timer
                // of 30000 − 12000 = 18000 ms. Exactly 30000 ms elapsed is not over the limit and
                // starts a 0 ms timer.
                long reducedTime = nowTime - Long.parseLong(startTimerTime);
                long delayTime = 0L;
                if (reducedTime > MILLIS_IN_FUTURE) {
                    if (MessageData.hideFromDB(data, false)) {
                        // Expired messages that hide successfully are removed from the caller's
                        // list and marked burned together after the loop; a failed hide leaves the
                        // message in the list with no timer.
                        iterator.remove();
                        burnedMsgs.add(data);
                    }
                } else {
                    List<MessageData> md = new ArrayList<MessageData>();
                    md.add(data);
                    delayTime = MILLIS_IN_FUTURE - reducedTime;
                    // Each still-running message gets its own timer, which the constructor adds to
                    // the shared countdown list.
                    BurnAfterReadingTimer burnTimer =
                            new BurnAfterReadingTimer(delayTime, COUNT_DOWN_INTERVAL, md);
                    burnTimer.start();
                }
            }
        }
        MessageData.setServerBurned(burnedMsgs, true);
    }
}
