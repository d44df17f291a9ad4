/*
 * Asks the user to turn on the location service before finding nearby friends. The title bar's
 * back icon closes the screen and its two right icons are hidden. The start button enables the LBS
 * setting, opens NearFrdsActivity and finishes this screen, so going back from the nearby list
 * does not return here.
 */
package com.mivaro.snmessenger.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.friends.search.LbsSettings;
import com.mivaro.snmessenger.tools.IconText;

public class StartLocationService extends SNBaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_location_service);
		
		View titleBar = findViewById(R.id.set_location_layout);		
		
		IconText iconBack = (IconText) titleBar.findViewById(R.id.title_icon1);
		iconBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleName = (TextView) titleBar.findViewById(R.id.title_text);
		titleName.setText(getResources().getString(R.string.nearfrds));
		IconText iconRight = (IconText) titleBar.findViewById(R.id.title_icon2);
		IconText iconright3 = (IconText) titleBar.findViewById(R.id.title_icon3);
		iconRight.setVisibility(View.GONE);
		iconright3.setVisibility(View.GONE);
		
		((Button)findViewById(R.id.button_start_location)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {//附近的朋友
				// The setting is saved before NearFrdsActivity starts, so that screen already sees
				// the service as enabled.
				LbsSettings.setLbsServiceEnabled(true);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), NearFrdsActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack after the nearby list opens.
				finish();
			}
		});
	}
}
