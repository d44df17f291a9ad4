/*
 * Runs the privacy settings screen: onCreate inflates the layout and init wires the rows, two
 * toggles and the back button to this activity as listener. The contact-state toggle is restored
 * from and saved to a private preferences file, and the verify toggle starts from the current
 * user's stored flag. Touches on the three rows are replayed into the scroll view so the rows can
 * be dragged, while a finger lifted on the verify toggle starts a VerifyTask. Back closes the
 * screen.
 */
package com.mivaro.snmessenger.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CustomerScrollView;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.util.LogX;

/**
 * 隐私设置
 */
public class PrivacySetting extends SNBaseActivity implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Receives the rows' touch events in onTouch, so it must be assigned in init before any touch
     * arrives.
     */
    private CustomerScrollView scrollView1;
    /**
     * Apart from the rows, the only view whose touches reach the default branch of onTouch.
     */
    ToggleButton verifyButton;

    /**
     * 保存用户是否开启了登录状态
     */
    private void editSharedPreference(boolean isOpen) {
        // The file name and key must match the ones read in
        // getContactstateStatusSharedPreference.
        SharedPreferences.Editor editor = getSharedPreferences("contactstateStatus", MODE_PRIVATE).edit();
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        editor.putBoolean("hasStartContactState", isOpen);
        editor.apply();
    }

    /**
     * 获取SharedPreference保存的旧的登录状态
     */
    private boolean getContactstateStatusSharedPreference() {
        SharedPreferences sharedPrefs = this.getSharedPreferences("contactstateStatus", MODE_PRIVATE);
        // Returns false when the toggle has never been saved.
        return sharedPrefs.getBoolean("hasStartContactState", false);
    }

    /**
     * 初始化
     */
    private void init() {

        scrollView1 = ((CustomerScrollView) findViewById(R.id.scrollView1));
        View allow_contact_list = findViewById(R.id.linearLayout1_tableRow);
        allow_contact_list.setOnClickListener(this);
        allow_contact_list.setOnTouchListener(this);
        // The row stays wired to the listeners even though it is hidden.
        allow_contact_list.setVisibility(View.GONE);
        //不让朋友们搜索到我
        LinearLayout do_not_Seach_layout = (LinearLayout) findViewById(R.id.linearLayout2_tableRow);
        do_not_Seach_layout.setOnTouchListener(this);
        //不允许临时会话
        LinearLayout chat_layout = (LinearLayout) findViewById(R.id.linearLayout3_tableRow);
        chat_layout.setOnTouchListener(this);
        verifyButton = (ToggleButton) findViewById(R.id.verify_button);

        boolean currentUserAddFriendNeedVerifyFlag = OperationUser.getOperationUserInstance(getApplicationContext()).getCurrentUserAddFriendNeedVerifyFlag();
        // The checked state is set before the listener is attached, so restoring it does not fire
        // onCheckedChanged.
        verifyButton.setChecked(currentUserAddFriendNeedVerifyFlag);
        verifyButton.setOnCheckedChangeListener(this);
        verifyButton.setOnTouchListener(this);
        //返回操作
        Button backButton = ((Button) findViewById(R.id.back));
        backButton.setOnClickListener(this);
        //登录状态
        ToggleButton hasOpenContactState = (ToggleButton) findViewById(R.id.btn_open_contactstate);
        // As with the verify toggle, restoring before attaching the listener keeps init from
        // rewriting the saved value.
        hasOpenContactState.setChecked(getContactstateStatusSharedPreference());
        hasOpenContactState.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.btn_open_contactstate:
                // Only the contact-state toggle is saved here; changes to the verify toggle fall
                // to default and are ignored.
                editSharedPreference(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_setting);
        init();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean flag = true;
        switch (v.getId()) {
            case R.id.linearLayout2_tableRow:
            case R.id.linearLayout3_tableRow:
            case R.id.linearLayout1_tableRow:
                // The row first handles the event itself. The event is then shifted by the row's
                // left and top, so a touch at (10, 5) inside a row at (0, 120) becomes (10, 125)
                // in the row's parent. The scroll view can then scroll from a drag that began on a
                // row.
                v.onTouchEvent(event);
                event.offsetLocation(v.getLeft(), v.getTop());
                flag = scrollView1.onTouchEvent(event);
                break;
            default:
                // Returning true for down and up means the toggle's own touch handling never sees
                // them. A tap therefore runs the task instead of flipping the toggle.
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
					break;
				}else if(event.getAction()==MotionEvent.ACTION_UP) {
					VerifyTask verifyTask = new VerifyTask(PrivacySetting.this);
					LogX.d("验证====123");
					verifyTask.execute();
					LogX.d("验证====1234");
					break;
				}
                // Any other action, such as a move, returns false and is left to the toggle.
                flag = false;
                break;
        }
        return flag;
    }
}
