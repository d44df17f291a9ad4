/*
 * Shows the remaining recording seconds, taken from msg.what, in one reused toast. On the final
 * second (1), it marks that the audio has reached its maximum length.
 */
package com.mivaro.snmessenger.session;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

class RecordTimeHandler extends Handler {
    protected final WeakReference<SessionActivity> mActivity;
    /**
     * Created on the first message; later messages only change its text, so each new count
     * replaces the last instead of queueing more toasts.
     */
    private Toast mToast = null;
    
    RecordTimeHandler(SessionActivity activity){
        this.mActivity = new WeakReference<SessionActivity>(activity);
    }
    private String makeText(int time){
        return "录音时间还有" + time+"s";
    }
    
    @Override
    public void handleMessage(Message msg) {
        StringBuilder sb;
        
        SessionActivity activity = mActivity.get();
        if( activity != null){
            
            if(mToast == null){
                mToast = Toast.makeText(activity,
                        makeText(msg.what), Toast.LENGTH_SHORT);
            }else{
                sb = new StringBuilder();
                sb.append("录音时间还有").append(msg.what).append("s");
                mToast.setText(sb.toString());
            }
                mToast.show();
            if(1 == msg.what){
                activity.mIsMaxTimeOfAudio = true;
            }
        }
    }
    
   
}
