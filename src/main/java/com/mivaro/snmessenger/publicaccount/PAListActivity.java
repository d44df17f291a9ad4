/*
 * Shows the user's public accounts as pages of a ViewPager, each page a GridView of at most 20
 * entries, with a row of dot indicators under it. onResume rebuilds everything in order: it clears
 * the shared page list, setGridView refills it from PaEntity.getAccountList(), addPageDots creates
 * one dot per page, and the pager adapter is created or notified. Tapping an entry opens
 * PAInfoActivity for that account's jid, and the add button opens PASearchActivity. MyListener
 * reads the activity's imageViews array to move the active dot as pages change.
 */
package com.mivaro.snmessenger.publicaccount;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.obj.PaEntity;
import com.mivaro.snmessenger.session.MyViewPageAdapter;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

public class PAListActivity extends SNBaseActivity implements View.OnClickListener {
	private final String tag = "PAListActivity";
	private ViewPager paViewPager;
	private GridView paGridView;
	private Button back;
	private Button paAdd;
	private PAListAdapter paListAdapter;
	List<PaEntity> paList;
	private LinearLayout group;
	private ImageView imageView;
	/**
	 * One dot per page, in page order; addPageDots rebuilds it and MyListener reads it, so its
	 * length must match the page count.
	 */
	ImageView[] imageViews;
	/**
	 * Counts is the account total, pagers is Counts / 20 and lastPageCount is Counts % 20; for 45
	 * accounts these are 45, 2 and 5.
	 */
	private int Counts;
	private int lastPageCount;
	private TextView noPaList;
	private MyViewPageAdapter viewPagerAdapter;
	/**
	 * One GridView per page; this same instance is given to MyViewPageAdapter and is cleared and
	 * refilled in place on every resume.
	 */
	private final ArrayList<View> list = new ArrayList<View>();
	int pagers;

	public void init() {
		group = (LinearLayout) findViewById(R.id.pa_viewGroup);
		paViewPager = (ViewPager) findViewById(R.id.pa_viewPager);
		back = (Button) findViewById(R.id.back);
		paAdd = (Button) findViewById(R.id.pa_add);
		back.setOnClickListener(this);
		paAdd.setOnClickListener(this);
		noPaList = (TextView) findViewById(R.id.pa_no);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.pa_add:
			Intent intent = new Intent();
			intent.setClass(PAListActivity.this, PASearchActivity.class);
			startActivity(intent);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_account);
		init();
		// The page list is still empty here, so no dots are added; onResume, which always follows
		// onCreate, rebuilds pages and dots.
		addPageDots();
	}

	/** One dot per page, the first one active. */
	private void addPageDots() {
		imageViews = new ImageView[list.size()];
		for (int i = 0; i < list.size(); i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(0, 0, 0, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.feather_point_active);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.feather_point_inactive);
			}
			group.addView(imageView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (list != null) {
			list.clear();
		}
		// Pages must be built before the dots, because addPageDots sizes imageViews from
		// list.size().
		setGridView();
		// Old dots are removed first; without this, every resume would append another full row of
		// dots.
		group.removeAllViews();
		addPageDots();
		if (viewPagerAdapter != null) {
			viewPagerAdapter.notifyDataSetChanged();
		} else {
			viewPagerAdapter = new MyViewPageAdapter(this, list);
		}
		paViewPager.setAdapter(viewPagerAdapter);
		// A new MyListener is set on each resume; it only reads the activity's current imageViews.
		paViewPager.setOnPageChangeListener(new MyListener(this));
	}

	public void setGridView() {

		LayoutInflater inflater = getLayoutInflater();
		try {
			paList = PaEntity.getAccountList();
			// With no accounts the method returns before any page is added, so the pager stays
			// empty and only the notice is visible.
			if (paList == null || paList.isEmpty()) {
				noPaList.setVisibility(View.VISIBLE);
				return;
			}
			Counts = paList.size();
			pagers = Counts / 20;
			lastPageCount = Counts % 20;
			noPaList.setVisibility(View.GONE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if(pagers==0){//当只有一页时执行
			List<PaEntity> datas1 = new ArrayList<PaEntity>();
			// pagers is 0 here, so this takes indices 0 to lastPageCount - 1; for 7 accounts that
			// is a single page of 7.
			for (int j = 0; j < lastPageCount; j++) {
				datas1.add(paList.get(pagers * 20 + j));
			}
			paListAdapter = new PAListAdapter(datas1, PAListActivity.this);
			View layout = inflater.inflate(R.layout.pa_list_item, null);
			paGridView = (GridView) layout.findViewById(R.id.pa_gridview);
			paGridView.setAdapter(paListAdapter);
			// A zero color is fully transparent, so a pressed cell shows no selector highlight.
			paGridView.setSelector(new ColorDrawable(0x0000000));
			paGridView.setOnItemClickListener(new ItemClickListener(this));
			list.add(paGridView);
			LogX.d("PAListActivity", "list+num" + list + 0);
		}
		// Runs only with 20 or more accounts; page i takes indices 20*i up to min(20*(i+1),
		// Counts) - 1, so 45 accounts give pages of 20, 20 and 5, and exactly 20 gives one page
		// because the loop stops at i = 1.
		for (int i = 0; pagers > 0 && 20 * i < Counts; i++) {
			List<PaEntity> datas = new ArrayList<PaEntity>();
			for (int j = 20 * i; j < Math.min(20 * (i + 1), Counts); j++) {
				datas.add(paList.get(j));
			}

			paListAdapter = new PAListAdapter(datas, PAListActivity.this);
			View layout = inflater.inflate(R.layout.pa_list_item, null);
			paGridView = (GridView) layout.findViewById(R.id.pa_gridview);
			paGridView.setAdapter(paListAdapter);
			paGridView.setSelector(new ColorDrawable(0x0000000));
			paGridView.setOnItemClickListener(new ItemClickListener(this));
			list.add(paGridView);
			LogX.d("PAListActivity", "list+num" + list + i);
		}
	}

	static class ItemClickListener
		implements AdapterView.OnItemClickListener
	{
		final PAListActivity activity;

		ItemClickListener(PAListActivity activity)
		{
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent();
			// The cast holds because PAListAdapter.getItem returns the PaEntity at that position;
			// its jid goes to PAInfoActivity under this extra key.
			intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.PA_JID", ((PaEntity) parent.getItemAtPosition(position)).getJid());
			intent.setClass(this.activity, PAInfoActivity.class);
			this.activity.startActivity(intent);
		}
	}

	static class MyListener
		implements ViewPager.OnPageChangeListener
	{
		final PAListActivity activity;

		MyListener(PAListActivity activity)
		{
			this.activity = activity;
		}

		public void onPageScrollStateChanged(int state)
		{
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		// Marks the selected page's indicator active and all others inactive
		public void onPageSelected(int position)
		{
			for (int i = 0; i < this.activity.imageViews.length; i++)
			{
				// position stays within imageViews as long as the dots were built from the same
				// list the pager shows; the active mark is set again on each pass, but the loop
				// always ends with exactly one active dot.
				this.activity.imageViews[position].setBackgroundResource(R.drawable.feather_point_active);
				if (position != i)
					this.activity.imageViews[i].setBackgroundResource(R.drawable.feather_point_inactive);
			}
		}
	}
}
