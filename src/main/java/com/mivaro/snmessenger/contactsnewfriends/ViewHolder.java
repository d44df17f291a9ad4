/*
 * Caches a row's avatar and three text views so NewFrdsAdapter avoids findViewById on recycled
 * rows.
 */
package com.mivaro.snmessenger.contactsnewfriends;

import android.widget.TextView;

import com.mivaro.snmessenger.CircleView;

class ViewHolder {

	CircleView headIcon;
	TextView tvName;
	TextView tvContent;
	TextView operation;
	final NewFrdsAdapter adapter;

	ViewHolder(NewFrdsAdapter adapter){
		this.adapter = adapter;
	}
}
