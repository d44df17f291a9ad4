/*
 * Base screen for a confirm/cancel prompt. onCreate shows the delete_frid layout, reads the friend
 * JID, title and tip from the launching Intent, binds the widgets and then fills in the title and
 * tip. OK hides the window, starts the progress bar and a loading dialog, then calls the
 * subclass's onOkBtnClicked. Cancel calls onCancelBtnClicked directly. A touch-down outside the
 * window finishes the activity. Subclasses provide only the two button callbacks.
 */
package com.mivaro.snmessenger.setting.privacysetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.SNTabBaseActivity;
import com.mivaro.snmessenger.widget.IMProgressDialog;

public abstract class BaseConfirmActivity extends SNTabBaseActivity {

    public static final String EXTRA_TITLE = "extra.title";
    public static final String EXTRA_TIP = "extra.tip";
    public String mFriendJid;
    ProgressBar mProgressBar;
    protected Intent mIntent;
    protected String mTitle;
    protected String mTip;

    private Button mBtnOk;
    private Button mBtnCancel;

    private TextView mTVTitle;
    private TextView mTVTip;

    private final OnClickListener onOkClickListener = new OnClickListener() {
        public void onClick(View v) {
            // The prompt is hidden and the loading UI is shown before onOkBtnClicked runs, so any
            // subclass work starts with the progress indicators already visible.
            setVisible(false);
            mProgressBar.setVisibility(View.VISIBLE);
            String loadingText = SnApp.getAppContext().getResources()
                    .getString(R.string.loading_wait_dialog);
            IMProgressDialog.show(BaseConfirmActivity.this, null, loadingText,
                    Gravity.CENTER);
            onOkBtnClicked();
        }
    };

    private final OnClickListener onCancelClickListener = new OnClickListener() {
        public void onClick(View v) {
            onCancelBtnClicked();
        }
    };

    /**
     * 初始化按钮、标题、提示和进度条控件.
     */
    private void initWidgets() {
        mBtnOk = (Button) findViewById(R.id.confirm);
        mBtnOk.setOnClickListener(onOkClickListener);
        mBtnCancel = (Button) findViewById(R.id.cancle_delete);
        mBtnCancel.setOnClickListener(onCancelClickListener);

        mTVTitle = (TextView) findViewById(R.id.title);
        mTVTip = (TextView) findViewById(R.id.state);

        mProgressBar = (ProgressBar) findViewById(R.id.wait_progressbar);
    }

    public static boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // The window touch slop gives a tolerance band around the window. With a slop of 16 px and
        // a decor width of 480, x = 490 still counts as inside and x = 497 counts as outside.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * 从Intent中读取好友JID、标题和提示.
     */
    protected void getIntentData() {
        mIntent = getIntent();
        // Each extra is null when the Intent lacks it, and that null is passed straight to
        // setText.
        mFriendJid = mIntent
                .getStringExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID");
        mTitle = mIntent.getStringExtra(EXTRA_TITLE);
        mTip = mIntent.getStringExtra(EXTRA_TIP);

    }

    protected abstract void onCancelBtnClicked();

    protected abstract void onOkBtnClicked();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_frid);
        // Order matters here. getIntentData must fill mTitle and mTip, and initWidgets must bind
        // the TextViews, before setText dereferences them.
        getIntentData();
        initWidgets();
        setText(mTitle, mTip);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press is checked, and the event is consumed when the activity closes.
        // Move and up events fall through to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && isOutOfBounds(this, event)) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    protected void setText(String title, String Tip) {
        mTVTitle.setText(title);
        mTVTip.setText(Tip);
    }
}
