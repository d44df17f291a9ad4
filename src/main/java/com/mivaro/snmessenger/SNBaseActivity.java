/*
 * Base activity that removes the title bar, makes the status bar translucent and tints it
 * theme_green from API 19 on. It also keeps itself in the app's activity list from create to
 * destroy. On each pause and resume, when the task-bar icon setting is on, it checks 500 ms later
 * whether the app is in the background, then adds or removes the task-bar icon.
 */
package com.mivaro.snmessenger;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.setting.notifysetting.NotifySettings;
import com.mivaro.snmessenger.setting.notifysetting.NotifyTaskbarIcon;
import com.mivaro.snmessenger.tools.SystemBarTintManager;

/**
 * 带沉浸式状态栏的基础Activity.
 * 
 */
public class SNBaseActivity extends BaseActivity {

    /**
     * The 500 ms delay lets the check run after the pause or resume has finished; by then a pause
     * into another of this app's activities is followed by that activity's resume.
     */
    private void checkNotifyIcon() {
        if (NotifySettings.getTaskbarIconStat()) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (NotifyTaskbarIcon.isMyselfBackground()) {
                        NotifyTaskbarIcon.addIcon(SNBaseActivity.this);
                    } else {
                        NotifyTaskbarIcon.deleteIcon();
                    }
                }
            }, 500);
        }
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only this one flag bit is set or cleared, and all other window flags are kept.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before any setContentView, so subclasses set their
        // content only after calling super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager  tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.theme_green);
        }
        
        SnApp.getApplication().addActivity(SNBaseActivity.this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Removal matches the addActivity in onCreate, so a destroyed activity does not stay in
    	// the list.
    	SnApp.getApplication().removeActivity(SNBaseActivity.this);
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
