/*
 * Attachment panel shown under the chat input: a one-page ViewPager whose page offers picture,
 * video, contact card, location, file and burn-after-read entries. One shared listener resolves
 * the clicked view's context to a SessionActivity and launches the matching screen or dialog.
 * Location and file results come back to that activity under request codes 3 and 4. setLayout
 * shows the burn-after-read entry only in one-to-one chats, and setfileIcon recolours the file
 * entry and relabels the burn entry.
 */
package com.mivaro.snmessenger.session;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.contacts.ContactsListActivity;
import com.mivaro.snmessenger.filemanager.FileManagerSelectionActivity;
import com.mivaro.snmessenger.location.LocationActivity;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.widget.IMMenu;

import java.util.ArrayList;

public final class InputBarAddBtnExSelection extends LinearLayout {
	private Context context;
	private ViewPager addSessionViewPager;
	private View mFirstView;
	private RelativeLayout mBar;
	private ArrayList<View> mList;
	private MyViewPageAdapter viewPageAdapter;
	private ImageView imageViews[];
	/**
	 * Label of the burn-after-read entry; both the listener and setfileIcon rewrite it.
	 */
	TextView burningText;
	private IconText fileIcon;
	private TextView  fileText;

	public InputBarAddBtnExSelection(Context context) {
		this(context, null);
	}

	public InputBarAddBtnExSelection(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates into this layout before init runs, so the findViewById calls in init can find
		// session_viewpager.
		LayoutInflater.from(context).inflate(R.layout.session_extension_viewpage, this, true);
		this.context = context;
		init();
	}

	public InputBarAddBtnExSelection(Context context, AttributeSet attrs,
			int defStyle) {
		// Unlike the two-argument constructor, this one neither inflates the layout nor calls
		// init, so the view fields that init fills stay null.
		super(context, attrs, -1);
	}

	private void init() {
		addSessionViewPager = (ViewPager) findViewById(R.id.session_viewpager);		
		// Inflated without a parent; the list given to the adapter holds only this page.
		mFirstView = LayoutInflater.from(context).inflate(R.layout.input_extension_select, null);		
		mList = new ArrayList<View>();
		mList.add(mFirstView);
		viewPageAdapter = new MyViewPageAdapter(context, mList);
		addSessionViewPager.setAdapter(viewPageAdapter);
		addSessionViewPager.setCurrentItem(0);
		
		RelativeLayout pic = (RelativeLayout) mFirstView.findViewById(R.id.picture);
		pic.setOnClickListener(listener);
		RelativeLayout video=(RelativeLayout)mFirstView.findViewById(R.id.video);
		video.setOnClickListener(listener);
		RelativeLayout namecard = (RelativeLayout) mFirstView.findViewById(R.id.namecard);
		namecard.setOnClickListener(listener);
		RelativeLayout location = (RelativeLayout) mFirstView.findViewById(R.id.locationsend);
		location.setOnClickListener(listener);
		RelativeLayout filesend = (RelativeLayout) mFirstView.findViewById(R.id.filesend);
		fileIcon = (IconText) mFirstView.findViewById(R.id.filesend1);
		fileText =  (TextView) mFirstView.findViewById(R.id.file_text);
		filesend.setOnClickListener(listener);
		mBar = (RelativeLayout) mFirstView.findViewById(R.id.bure_after_read);
		burningText = (TextView)mFirstView.findViewById(R.id.burning_text);
		burningText.setText(R.string.burn_after_read_msg);
		mBar.setOnClickListener(listener);
	}
	
	private final OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Context a = v.getContext();
			// Clicks from a panel hosted by any other context are ignored.
			if (a instanceof SessionActivity) {
				final SessionActivity activity = (SessionActivity) a;
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.id.namecard:
					intent.setClass(activity, ContactsListActivity.class);
					intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 3);
					intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FROM",
							"SessionListActivity");
					activity.startActivity(intent);
					break;
				case R.id.locationsend:
					intent.setClass(activity, LocationActivity.class);
					activity.startActivityForResult(intent, 3);
					break;
				case R.id.filesend:
					// The file entry does nothing while the activity's getBarMode() returns true.
					if(activity.getBarMode()) {
						break;
					}
					intent.setClass(activity, FileManagerSelectionActivity.class);
					intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FROM_ACTIVITY ",
							InputBarAddBtnExSelection.class.getSimpleName());
					intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 1);
					activity.startActivityForResult(intent, 4);
					break;
				case R.id.picture:
					// Three-button menu: the first button starts the camera through getPic(6) and
					// the second opens the picture picker; only these two handlers are overridden
					// here.
					IMMenu menu = new IMMenu(activity, 3);
					menu.setText(new int[] { R.string.camera,
							R.string.select_pic, R.string.cancle });
					menu.setOnClickListener(new IMMenu.BaseIMMenuOnClickListener() {
						@Override
						public void onBtn1Click() {
							activity.getPic(6);
						}

						@Override
						public void onBtn2Click() {
							PicUtil.toGetPicActivity(activity);
						}
					});
					menu.show();
					break;
				case R.id.video:
					activity.toCaptureVideoActivity();
					break;
				case R.id.bure_after_read:
					// Sets the label from the current mode before showDialog: burn_after_read_msg
					// when getBarMode() is true, normal_msg when it is false.
					if(activity.getBarMode()) {
						burningText.setText(R.string.burn_after_read_msg);
					} else {
						burningText.setText(R.string.normal_msg);
					}
					activity.showDialog();
					break;
				}
			}
		}
	};
	
	public final void setLayout(boolean groupChat, boolean officalChat) {
		// INVISIBLE rather than GONE keeps the entry's space in the layout for group and official
		// chats.
		if (!groupChat && !officalChat) {//非群聊
			mBar.setVisibility(View.VISIBLE);
		} else {
			mBar.setVisibility(View.INVISIBLE);
		}
		
	}
	public final void setfileIcon(boolean burnafer){
		// true greys the file icon and text and labels the burn entry normal_msg; false restores
		// the pressed colour and the burn_after_read_msg label.
		if(burnafer){
				fileIcon.setTextColor(getResources().getColor(R.color.light_gray));
				fileText.setTextColor(getResources().getColor(R.color.light_gray));
				burningText.setText(R.string.normal_msg);
		} else {
			fileIcon.setTextColor(getResources().getColor(R.drawable.icon_button_press_color));
			fileText.setTextColor(getResources().getColor(R.drawable.icon_button_press_color));
			burningText.setText(R.string.burn_after_read_msg);
			
		}
	}

}
