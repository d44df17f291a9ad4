/*
 * Dialog-style screen shown after a forced logout; it puts the "dup_login_kickoff_title" text
 * above a device model name passed in the "modelName" extra. Confirm starts a background re-login
 * and finishes the screen. Cancel, back and any pause hand off to KickOffTools.exit. A static flag
 * is true only between onResume and onPause, and isActivate reads it.
 */
package com.mivaro.snmessenger;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.login.AutoLogin;
import com.mivaro.snmessenger.login.LoginActivity;
import com.mivaro.snmessenger.receiver.KickOffBroadcastReceiver;
import com.mivaro.snmessenger.util.KickOffTools;
import com.mivaro.snmessenger.util.LogX;

public class MultiLoginDialogActivity extends BaseActivity implements View.OnClickListener {
    /** 
     * 类标识 
     */
    private final String tag = MultiLoginDialogActivity.class.getName();

    /**
     * Shared by all instances; onResume sets it, and onPause clears it before the screen exits.
     */
    private static boolean mThisIsActive = false;

    /**
     * 
     * 功能描述：重新登录
     */
    private void actionReLogin() {
        // The delayed-first-login flag is set before the background login starts, and then this
        // screen is closed.
        SnApp.getApplication().setFirstLoginDelayed(true);
        AutoLogin.loginBackground(this, true, false);
        finish();
    }

    /**
     * 
     * 功能描述：<br/>
     * 判断程序是否在被强制登出后停在MultiLoginDialogActivity页面
     * 
     * @return
     */
    public static boolean isActivate() {
        return mThisIsActive;
    }

    /**
     * 系统返回键被按下时调用，返回键也调用exit()
     */
    @Override
    public void onBackPressed() {
        // Exits through KickOffTools first, then lets the default back handling finish the
        // activity.
        KickOffTools.exit(this);
        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancle_delete:
            // 退出程序
            KickOffTools.exit(this);
            break;
        case R.id.confirm:
            // 重新登录
            actionReLogin();
            break;

        default:
            break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mivaro.snmessenger.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogX.d(tag, "onCreate----begin ");
        setContentView(R.layout.activity_multilogin);
        // 把自己加入activityList中
        SnApp.getApplication().addActivity(this);
        // A missing extra leaves the state text empty.
        String modelName = getIntent().getStringExtra("modelName");
        TextView title = (TextView) findViewById(R.id.multi_dialog_title);
        TextView state = (TextView) findViewById(R.id.state);
        title.setText(R.string.dup_login_kickoff_title);
        state.setText(modelName);
        Button cancleDelete = (Button) findViewById(R.id.cancle_delete);
        cancleDelete.setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        LogX.d(tag, "onCreate----end ");
    }

    /**
     * 销毁时调用
     */
    @Override
    public void onDestroy() {
        // 把自己从activityList删除
        SnApp.getApplication().removeActivity(this);
        // 释放强退静态广播
        KickOffBroadcastReceiver.release();
        super.onDestroy();
    }

    /**
     * 当该activity不可见的时候
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first, so isActivate is false even if the exit below throws.
        mThisIsActive = false;
        // Any pause, including a move to the background, exits and finishes the screen. An
        // exception from exit is swallowed and skips finish.
        try {
            // 当切换到后台运行时，对话框直接退出
            KickOffTools.exit(this);
            // 结束当前界面
            finish();
        } catch (Exception e) {
            // pass
        }
    }

    /**
     * 当该activity获得焦点时
     */
    @Override
    protected void onResume() {
        super.onResume();
        mThisIsActive = true;
        // Every resume sets the kick-off flag on LoginActivity.
        LoginActivity.takeKickOffFlag(true);
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that no child view has handled.
        return true;
    }
}
