/*
 * Base activity for tab pages: it removes the title bar and keeps itself in the app's activity
 * list from create to destroy. Unlike SNBaseActivity, it does not tint the status bar. On each
 * pause and resume, when the task-bar icon setting is on, it checks 500 ms later whether the app
 * is in the background and adds or removes the task-bar icon.
 */
package com.mivaro.snmessenger;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.mivaro.snmessenger.setting.notifysetting.NotifySettings;
import com.mivaro.snmessenger.setting.notifysetting.NotifyTaskbarIcon;

/**
 * Tab页面的基础Activity.
 * 
 */
public class SNTabBaseActivity extends BaseActivity {

    /**
     * Runs on the main looper after 500 ms, once the lifecycle change has settled; the icon is
     * added with this activity as context.
     */
    private void checkNotifyIcon() {
        if (NotifySettings.getTaskbarIconStat()) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (NotifyTaskbarIcon.isMyselfBackground()) {
                        NotifyTaskbarIcon.addIcon(SNTabBaseActivity.this);
                    } else {
                        NotifyTaskbarIcon.deleteIcon();
                    }
                }
            }, 500);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede any setContentView in subclasses, which therefore call super.onCreate
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SnApp.getApplication().addActivity(SNTabBaseActivity.this);
       
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        SnApp.getApplication().removeActivity(SNTabBaseActivity.this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        checkNotifyIcon();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkNotifyIcon();
    }
}
