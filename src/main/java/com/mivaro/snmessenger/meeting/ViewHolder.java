/*
 * Caches one row's child views so a recycled row is refilled without finding them again;
 * ShareFilesAdapter.getView creates and fills it.
 */
package com.mivaro.snmessenger.meeting;

import android.widget.TextView;

import com.mivaro.snmessenger.tools.IconText;

class ViewHolder {
	
	final ShareFilesAdapter adapter;
	TextView mName;		// 名字
	TextView mTime;		// 共享时间
	TextView mSize;    // 文件大小
	TextView mPeople;  // 共享人
	TextView mFileStatus; //文件状态
	IconText mIcon;			//文件图标

	ViewHolder(ShareFilesAdapter adapter) {
		this.adapter = adapter;
	}

}
