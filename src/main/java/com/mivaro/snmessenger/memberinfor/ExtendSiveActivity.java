/*
 * Pop-up with modify-remark, delete-friend and cancel buttons that reports the choice to the
 * caller as a result code: 101 for modify and 103 for delete.
 */
package com.mivaro.snmessenger.memberinfor;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;

public class ExtendSiveActivity extends SNBaseActivity implements
		View.OnClickListener {
	public static final String EXTRA_SEX = "extra.Sex";

	private Button modifyRemark;
	private Button deleteFriends;
	private Button cancle;

	private void init() {

		modifyRemark = (Button) findViewById(R.id.modify2);
		deleteFriends = (Button) findViewById(R.id.deleteFrid2);
		cancle = (Button) findViewById(R.id.cancle2);
		modifyRemark.setOnClickListener(this);
		deleteFriends.setOnClickListener(this);
		cancle.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify2:
			setResult(101);
			break;
		case R.id.deleteFrid2:
			setResult(103);
			break;
		// Cancel sets no result, so the caller receives RESULT_CANCELED.
		case R.id.cancle2:
			break;
		default:
			// Any other view id returns without closing the pop-up.
			return;
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extendsive_butn_dialog);

		init();
	}
	
	/* 
	 * 点击空白处关闭弹出框
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

}
