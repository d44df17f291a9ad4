/*
 * Renders shared-file records as list rows showing name, share time, size, sharer, type icon and
 * download status. getView inflates a row only when no recycled view is given, stores its child
 * views in a ViewHolder as the row's tag, then fills them from the record at that position,
 * picking the status and size text from its percent and local path.
 */
package com.mivaro.snmessenger.meeting;

import android.app.Activity;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.filemanager.SNFileViewActivity;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.FileIconUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShareFilesAdapter extends BaseAdapter {

	public static final int RESULT_CODE_CONFIRM_DELETE=20001;
	private String TAG = ShareFilesAdapter.class.getSimpleName();
	/**
	 * Held weakly so the adapter does not keep the activity alive; get() is read on each inflate
	 * and size format.
	 */
	private final WeakReference<Activity> mContext;

	private List<ShareFileInfo> mItemList = new ArrayList<ShareFileInfo>();

	ShareFilesAdapter(Activity context, List<ShareFileInfo> list) {
		super();
		this.mContext = new WeakReference<Activity>(context);
		// The caller's list is kept by reference, so row count and contents follow later changes
		// to it.
		this.mItemList = list;
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A recycled row already carries the holder set as its tag below, so view lookups are
		// skipped.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext.get()).inflate(
					R.layout.share_files_list_item, parent, false);
			holder = new ViewHolder(this);
			holder.mName = (TextView) convertView.findViewById(R.id.file_name);
			holder.mIcon = (IconText) convertView.findViewById(R.id.type_icon);
			holder.mTime = (TextView) convertView.findViewById(R.id.file_time);
			holder.mSize = (TextView) convertView.findViewById(R.id.file_size);
			holder.mPeople = (TextView) convertView
					.findViewById(R.id.file_author);
			holder.mFileStatus = (TextView) convertView
					.findViewById(R.id.file_status);
			convertView.setTag(holder);
		}

		ShareFileInfo info = mItemList.get(position);
		holder.mName.setText(info.getName());
		holder.mTime.setText(info.getTime());
		int downloadProgress = info.getPercent();
		String downloadLocalPath = info.getPath();
		// Progress strictly between 0 and 100 counts as downloading; for example 40 shows the
		// progress size text.
		if(downloadProgress > 0 && downloadProgress < 100) {
			//下载中
			holder.mSize.setText(SNFileViewActivity.getDownLoadString(info.getSize(), downloadProgress));
			holder.mFileStatus.setText(R.string.downloading);
		} else if (downloadProgress != 100 && downloadLocalPath == null) {
			//本地文件不存在，或未做过下载操作
			holder.mSize.setText(Formatter.formatFileSize(mContext.get(), info.getSize()));
			// Reached only when progress is 0, negative or above 100 and no local path is known.
			holder.mFileStatus.setText(R.string.sharefile_undownloaded);
		} else {
			//本地文件已存在
			holder.mSize.setText(Formatter.formatFileSize(mContext.get(), info.getSize()));
			// Covers progress of exactly 100, or any other value outside 1–99 with a local path,
			// e.g. 0 with a path set.
			holder.mFileStatus.setText(R.string.sharefile_downloaded);
		}
		holder.mPeople.setText(info.getAuthor());
		FileIconUtil.setFileTypeIcon(info.getName(), holder.mIcon, false);
		return convertView;
	}
}
