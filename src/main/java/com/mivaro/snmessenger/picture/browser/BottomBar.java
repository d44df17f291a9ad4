/*
 * Bottom toolbar of the picture browser with preview and send buttons, inflated from a layout and
 * updated through onDataChanged. Each change in the selected count updates the send label and
 * decides whether the buttons are clickable and green or disabled and grey. setMaxPictureCount
 * must be called before the first change, because the limit starts at 0 and any positive count
 * would exceed it.
 */
package com.mivaro.snmessenger.picture.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;

public class BottomBar extends LinearLayout implements
		Model.DataChangedCallBack {
	// 发送按钮
	private Button sendBtn;
	// 预览按钮
	private Button previewBtn;

	private int mPicCount;
	
	/**
	 * Set once the over-limit toast has shown and never cleared, so that toast appears at most
	 * once per bar.
	 */
	private boolean hasToast = false;

	public BottomBar(Context context) {
		this(context, null);
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.bottom_bar, this, true);
		init();
	}

	public BottomBar(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	private void init() {
		previewBtn = (Button) findViewById(R.id.preview);
		sendBtn = (Button) findViewById(R.id.send);
		// The send button starts disabled and grey until a positive count arrives.
		sendBtn.setText(R.string.send);
		sendBtn.setClickable(false);
		sendBtn.setTextColor(getResources().getColor(R.color.mid_gray));
	}

	public Button getPreviewBtn() {
		return previewBtn;
	}

	public Button getSendBtn() {
		return sendBtn;
	}

	@Override
	public void onDataChanged(int count) {
		if (count > 0) {
			previewBtn.setClickable(true);
			previewBtn.setTextColor(getResources().getColor(R.color.theme_green));
			sendBtn.setText("发送(" + count + ")");
			sendBtn.setClickable(true);
			sendBtn.setTextColor(getResources().getColor(R.color.theme_green));

		} else {
			sendBtn.setText("发送");
			sendBtn.setClickable(false);
			sendBtn.setTextColor(getResources().getColor(R.color.mid_gray));
		}
		
		// This check runs after the branch above so it can undo the enabling. Example: with a
		// limit of 9 and a count of 10, the label reads 发送(10), but the button is grey and not
		// clickable.
		if (count > mPicCount) {
			if (!hasToast) {
				String msg = getResources().getString(R.string.exceed_max_picture);
				Toast.makeText(SnApp.getAppContext(), msg, Toast.LENGTH_LONG).show();
				hasToast = true;
			}
			sendBtn.setClickable(false);
			sendBtn.setTextColor(getResources().getColor(R.color.mid_gray));
		}
	}

	public void setMaxPictureCount(int count) {
		mPicCount = count;
	}
	
	public void setSendBtnText(int resId) {
		sendBtn.setText(resId);
	}
	
	public void setSendBtnText(String text) {
		sendBtn.setText(text);
	}
}
