/*
 * Shows the About screen. A title bar back icon closes the activity, the two right-hand title
 * icons are hidden, the title reads "about" and the version text comes from GlobalTool.
 */
package com.mivaro.snmessenger.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.tools.GlobalTool;
import com.mivaro.snmessenger.tools.IconText;

public class AboutActivity extends SNBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or every lookup returns null.
		this.setContentView(R.layout.activity_about_us);
		
		View view = findViewById(R.id.about_layout);
		IconText iconLeft = (IconText) view.findViewById(R.id.title_icon1);
		iconLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) view.findViewById(R.id.title_text);
		title.setText(getResources().getString(R.string.about));
		// This screen has no use for the two right-hand title icons, so both are hidden.
		IconText rightFirst = (IconText) view.findViewById(R.id.title_icon2);
		IconText rightSecond = (IconText) view.findViewById(R.id.title_icon3);
		rightFirst.setVisibility(View.GONE);
		rightSecond.setVisibility(View.GONE);
		

		TextView about = (TextView) findViewById(R.id.version);
		about.setText(GlobalTool.getVersionText());
		
		
		// counts taps on the image in its tag
		ImageView imageView = (ImageView) findViewById(R.id.loading_item_view6);		
		// The tag starts at 0 so that the Integer cast and increment in the click handler never
		// meet a null tag.
		imageView.setTag(0);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setTag((Integer)v.getTag()+1);
				
			}
		});
	}
}
