/*
 * Backs a single-choice company list. Each row shows a logo and a name taken from two parallel
 * resource arrays at the row's index, plus a radio button checked only when the row's position
 * equals the stored selection. Calling setSelectedPostion stores the new position and triggers a
 * redraw, so getView re-evaluates every visible row's check state.
 */
package com.mivaro.snmessenger.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;

public class AccountCompanyAdapter extends BaseAdapter {
	/**
	 * Parallel to mCompanyLogoList: index i of each array describes the same company. getCount
	 * uses this array's length, so the two arrays must stay the same length.
	 */
	private static final int[] mCompanyNameList = {
	    R.string.company_douya
	};
	public static final int[] mCompanyLogoList = {
	    R.drawable.ic_login_sn_douya
	};
	/**
	 * -1 matches no row, so no radio button is checked until a selection is set.
	 */
	private int mSelectedPosition = -1;
	private Context mContext;

	public AccountCompanyAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mCompanyNameList.length;
	}

	@Override
	public Object getItem(int position) {
		// The item and the id are both just the position, since a row has no data beyond its index
		// into the resource arrays.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getSelectedPostion(){
		return this.mSelectedPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in its tag, so the findViewById lookups run only
		// when a row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.company_selector_item, null);
			holder = new ViewHolder();
			holder.mLogoImg = (ImageView) convertView
					.findViewById(R.id.company_logo);
			holder.mNameText = (TextView) convertView
					.findViewById(R.id.company_name);
			holder.mCheckedBtn = (RadioButton) convertView
					.findViewById(R.id.company_checked_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mLogoImg.setImageResource(mCompanyLogoList[position]);
		holder.mNameText.setText(mCompanyNameList[position]);
		holder.mCheckedBtn.setChecked((position == mSelectedPosition));
		return convertView;
	}

	public void setSelectedPostion(int position){
		this.mSelectedPosition = position;
		this.notifyDataSetChanged();
	}

	static final class ViewHolder {
		ImageView mLogoImg;
		TextView mNameText;
		RadioButton mCheckedBtn;
	}

}
