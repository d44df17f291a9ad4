/*
 * Detects a double tap on a text message and then opens ShowTheTextFullScreen. It passes the body,
 * converted by MessageProcessingThread.htmlOrText, and the burn-after-reading flag. Only
 * ACTION_DOWN events are counted. The tap count, the first tap time and the first view id carry
 * over between taps. They are reset after every second tap, or once a pending first tap is older
 * than 512 ms. The method always returns false, so the view's other touch handling still runs.
 */
package com.mivaro.snmessenger.session.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.receiver.util.MessageProcessingThread;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.ShowTheTextFullScreen;

import java.lang.ref.WeakReference;

/**
 * 文本消息内容双击查看listener
 */
public class ContentDoubleClick implements View.OnTouchListener {

    public static final int ONE_KILO = 1024;

    private MessageData msg = null;
    /** 此类作用：判断双击，记录总共的点击次数--实现点击一次 */
    private int count;
    /** 一次点击事件的时间 */
    private long firstClickTime = 0;
    /** 判断双击的第二次点击的时间 */
    private long secClickTime = 0;
    private final WeakReference<Activity> activity;
    /**
     * Id of the view hit by the first tap; the second tap must hit a view with the same id.
     */
    private long firstId = 0;

    /**
     * @param msg 消息
     * @param activity 当前页面
     */
    public ContentDoubleClick(MessageData msg, Activity activity) {
        super();
        this.msg = msg;
        this.activity = new WeakReference<Activity>(activity);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // 区分单击和双击的核心代码，两次点击间隔小于512ms视为双击
        // ---------------------------------------------------

        if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
        // A pending first tap older than 512 ms is discarded, so the current tap starts a new
        // pair. Example: taps at 0 ms and 700 ms each count as a first tap, not as a double tap.
        if (firstClickTime != 0 && firstId != 0 && System.currentTimeMillis() - firstClickTime > 512L) {
            count = 0;
            firstClickTime = 0;
            firstId = 0;
        }
        count++;
        if (count == 1) {
            firstClickTime = System.currentTimeMillis();
            firstId = v.getId();

        } else if (count == 2) {
            secClickTime = System.currentTimeMillis();
            SessionActivity activity = (SessionActivity) (this.activity.get());
            // A second tap that fails this test still ends the pair, because the reset below runs
            // whether or not the screen opens.
            if (secClickTime - firstClickTime < 512L && v.getId() == firstId && activity != null) {
                String content = MessageProcessingThread.htmlOrText(msg.getMessageBody());
                Intent intent = new Intent();

                intent.setClass(activity, ShowTheTextFullScreen.class);
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT", content);
                // BAR:BURN_AFTER_READING阅后即焚
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_BURN_MSG", this.msg.isMsgOfBAR());
                activity.startActivity(intent);
            }
            count = 0;
            firstClickTime = 0;
            secClickTime = 0;
            firstId = 0;
        }
        // ---------------------------------------------------
        return false;
    }

}
