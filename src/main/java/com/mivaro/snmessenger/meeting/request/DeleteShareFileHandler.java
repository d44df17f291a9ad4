/*
 * Shows a short disconnected-from-server toast when a message with code DISCONNECTED arrives;
 * HAS_EXCEPTION, RESPONSE_NULL and any other code are consumed silently before the base handling
 * runs.
 */
package com.mivaro.snmessenger.meeting.request;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;

/**
 * <Pre>
 * 删除共享文件Handler
 * </Pre>
 *
 */
public class DeleteShareFileHandler extends Handler {

    /**
     * 出现异常
     */
    public static final int HAS_EXCEPTION = 0;
    /**
     * 返回空值
     */
    public static final int RESPONSE_NULL = 2;
    /**
     * 未连接服务器
     */
    public static final int DISCONNECTED = 3;

    /**
     * Runs on the looper this Handler was created on, so the Toast is shown from that thread.
     */
    @Override
    public void handleMessage(Message message) {

        switch (message.what) {
            case HAS_EXCEPTION:
                break;

            case RESPONSE_NULL:
                break;

            case DISCONNECTED:
                Toast.makeText(
                        SnApp.getAppContext(),
                        SnApp.getAppContext().getResources()
                                .getString(R.string.dynamic_state_disconnected),
                        Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }

        // The base Handler.handleMessage does nothing, so every branch ends in this same no-op
        // call.
        super.handleMessage(message);
    }
}
