/*
 * Pop-up with up to three action buttons and a cancel button. Their labels and visibility depend
 * on the launching screen, given by the "flagOfActivity" extra: 1 for new friends, 2 for search
 * and 3 for strangers. The choice goes back as a result code by position, 1001, 1002 or 1003 from
 * left to right. onCreate must read the extras before setButtons(), which relies on mSubStatus and
 * fridJid.
 */
package com.mivaro.snmessenger.memberinfor;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNTabBaseActivity;
import com.mivaro.snmessenger.util.FriendUtils;

public class ExtendSiveBaseActivity extends SNTabBaseActivity implements
		View.OnClickListener {
	public static final String EXTRA_SEX = "extra.Sex";
	/**
	 * 按钮（从左到右指代） button
	 */
	private Button butnFirst;
	private Button butnSecond;
	private Button butnThird;
	private Button cancle;
	/**
	 * 记录各种层面的信息，以便使用
	 */
	private String fridJid;
	private Intent intent;
	private int mSubStatus = 0;
	private boolean mIsAlreadyFriend = false;
	private int flagOfActivity = 0;


	private void init() {
		butnFirst = (Button) findViewById(R.id.btn_first);
		butnSecond = (Button) findViewById(R.id.btn_second);
		butnThird = (Button) findViewById(R.id.btn_third);
		cancle = (Button) findViewById(R.id.cancle);
		butnFirst.setOnClickListener(this);
		butnSecond.setOnClickListener(this);
		butnThird.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Every close path, including cancel and an outside touch, goes through this override, so
		// all of them fade out.
		this.overridePendingTransition(R.anim.fade_out, R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_first:
			this.setResult(1001);
			break;
		case R.id.btn_second:
			this.setResult(1002);
			break;
		case R.id.btn_third:
			this.setResult(1003);
			break;
		// Cancel sets no result, so the caller receives RESULT_CANCELED.
		case R.id.cancle:
			break;
		default:
			return;
		}
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extendsive_butn_dialog_base);
		intent = this.getIntent();
		// A missing status becomes -1, which matches no case in setNewFrdButtons.
		mSubStatus = intent.getIntExtra("mSubStatus", -1);
		flagOfActivity = intent.getIntExtra("flagOfActivity", 0);
		fridJid = intent.getStringExtra("fridJid");
		init();
		setButtons();
	}
	

	/* 
	 * 点击空白处关闭弹出框
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
    protected void setBlackFrdButtons() {
		butnFirst.setText(R.string.move_out_from_blacklist);
		butnSecond.setVisibility(View.GONE);
		butnThird.setVisibility(View.GONE);
	}

	public void setButtons() {
		// Flag 0 or any unknown value leaves the layout's default buttons untouched.
		switch (flagOfActivity) {
		case 1:
			setNewFrdButtons();
			break;
		case 2:
			setSearchFrdButtons();
			break;
		case 3:
			setStrangerFrdButtons();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置新朋友界面弹出按钮的文案
	 */
	public void setNewFrdButtons() {
		// Statuses 1 and 3 leave only the first button visible, and status 2 hides all three,
		// leaving just cancel. Any other value keeps the first and third buttons as laid out.
		switch (mSubStatus) {
		case 1:
			butnFirst.setText(R.string.agree_request);
			butnThird.setVisibility(View.GONE);
			break;
		case 2:
			butnFirst.setVisibility(View.GONE);
			butnSecond.setVisibility(View.GONE);
			butnThird.setVisibility(View.GONE);
			break;
		case 3:
			butnFirst.setText(R.string.add_friends);
			butnThird.setVisibility(View.GONE);
			break;
		}
		// This runs for every status, so the second button is always hidden on the new-friend
		// screen.
		butnSecond.setText(R.string.add_black);
		butnSecond.setVisibility(View.GONE);
	}

	/**
	 * 设置查询界面弹出按钮的文案
	 */
	public void setSearchFrdButtons() {
		butnSecond.setText(R.string.add_black);
		butnSecond.setVisibility(View.GONE);
		butnFirst.setVisibility(View.GONE);
		mIsAlreadyFriend = FriendUtils.isAlreadyFriend(fridJid);
		// For someone who is already a friend, the first, second and third buttons are all hidden,
		// leaving only cancel.
		if (mIsAlreadyFriend) {
			butnThird.setVisibility(View.GONE);
		} else {
			butnThird.setVisibility(View.VISIBLE);
			butnThird.setText(R.string.add_friends);
		}
	}

	protected void setStrangerFrdButtons() {
		butnFirst.setText(R.string.export_to_mobile);
		butnFirst.setVisibility(View.VISIBLE);
		butnSecond.setText(R.string.add_black);
		butnSecond.setVisibility(View.GONE);
		butnThird.setText(R.string.add_friends);
	}

}
