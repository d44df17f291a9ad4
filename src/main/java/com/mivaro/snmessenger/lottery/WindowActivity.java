/*
 * Shows the lottery outcome from the result extra as an image and sends the user back to a new
 * LotteryActivity on the button or on Back. A result of 0 maps to index 11, 503 to index 10 and -1
 * to index 9; any other value gets a random one of the first eight images.
 */
package com.mivaro.snmessenger.lottery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.BaseActivity;

public class WindowActivity extends BaseActivity {

	public ImageView tips;
	public Button sureBtn;
	public int[] tipsView;
	public int result;

	@Override
	public void onBackPressed() {
		// Finishes this window and opens a new lottery screen, so the next shake starts from a
		// fresh show.
		finish();
		startActivity(new Intent().setClass(getApplicationContext(),
				LotteryActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lottery_window);
		tips = (ImageView) findViewById(R.id.tips);
		tipsView = new int[] { R.drawable.ernie_txt_2, R.drawable.ernie_txt_3,
				R.drawable.ernie_txt_4, R.drawable.ernie_txt_7,
				R.drawable.ernie_txt_6, R.drawable.ernie_txt_7,
				R.drawable.ernie_txt_8, R.drawable.ernie_txt_9,
				R.drawable.ernie_txt_10, R.drawable.ernie_txt_11,
				R.drawable.ernie_txt_12, R.drawable.ernie_txt_1 };

		Intent it = getIntent();
		// A missing extra reads as 0, so it shows the same image as a result of 0.
		result = it.getIntExtra("com.mivaro.saas.snmessenger.intent.extra.RESULT", 0);
		if(result == 0){
			tips.setBackgroundResource(tipsView[11]);
		}else if(result == 503){
			tips.setBackgroundResource(tipsView[10]);
		}else if(result == -1){
			tips.setBackgroundResource(tipsView[9]);
		}else{
			// (int)(Math.random() * 8) yields 0 to 7, e.g. 0.93 gives 7.
			tips.setBackgroundResource(tipsView[(int) (Math.random() * 8)]);
		}
		sureBtn = (Button) findViewById(R.id.sureButn);
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v1) {
				finish();
				startActivity(new Intent().setClass(getApplicationContext(),
						LotteryActivity.class));
			}
		});

	}
}
