/*
 * Picture-source chooser that returns the choice as a result code: 6 for the camera button, 2 for
 * choosing a folder. The cancel button, or a touch that no button consumes, finishes without
 * calling setResult, so the caller receives RESULT_CANCELED.
 */
package com.mivaro.snmessenger.session;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;

/**
 * 如果選择了图片,此页面提供选择拍照或文件夹几种选项
 *
 */
public class GetPicturesOfSending extends SNBaseActivity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sending_picture);
		init();
	}
	

	private void init() {
		Button camera=(Button)findViewById(R.id.camera);
		Button selectdir=(Button)findViewById(R.id.selectdir);
		Button cancle=(Button)findViewById(R.id.cancle);
		camera.setOnClickListener(this);
		selectdir.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.camera:
			setResult(6);
			break;
		case R.id.selectdir:
			setResult(2);
			break;
		}
		// Every click, including cancel, closes the screen.
		finish();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

}
