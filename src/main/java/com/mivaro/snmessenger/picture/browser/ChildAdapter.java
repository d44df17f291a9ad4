/*
 * Grid adapter that shows each Media from the Model as a thumbnail with a selection checkbox, plus
 * a video icon and file size for items that are not Image. Views are recycled through ViewHolder,
 * so getView rebinds listeners, the path tag and the checked state on every call. Thumbnails come
 * from NativeImageLoader: a bitmap returned at once is shown directly; otherwise a placeholder is
 * shown, and the loader's callback later finds the matching view by its path tag. Checkbox changes
 * write into the Model and then call model.update().
 */
package com.mivaro.snmessenger.picture.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.tools.IconText;

class ChildAdapter extends BaseAdapter{
	Model model;
	protected LayoutInflater mInflater;
	
	final GridView mGridView;
	/**
	 * One Point is shared by all cells: each measured ImageView overwrites it, and it stays 0,0
	 * until the first measure, so loads use the most recently measured cell size.
	 */
	final Point mPoint = new Point(0,0);//用来封装ImageView的宽和高的对象
		
	public ChildAdapter(Context context,Model model,GridView mGridView){
		this.model = model;
		this.mGridView = mGridView;
		this.mInflater = LayoutInflater.from(context);
		
	}
	
	@Override
	public int getCount() {
		return model.getList().size();
	}

	@Override
	public Object getItem(int position) {
		return model.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		
		
		final ViewHolder holder;
		final Media media = model.getList().get(position);
		final String path = media.getPath();
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.grid_child_item, null);
			holder = new ViewHolder();
			holder.mImageView = (MeasurableImageView) convertView
					.findViewById(R.id.child_image);
			holder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.child_checkbox);
			holder.mCheckBoxLayout = convertView
					.findViewById(R.id.child_checkbox_layout);		
			holder.mVideo = (IconText) convertView.findViewById(R.id.video);
			holder.mSize = (TextView) convertView.findViewById(R.id.media_size);
			
			//***********照片回调事件监听 *********************************
			holder.mImageView.setOnMeasureListener(new MeasurableImageView.OnMeasureListener() {

				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height); // 修改Point的长度和高度
				}
			});
			//******************************************	
		    convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Tapping the larger layout around the checkbox toggles it, which in turn fires the
		// checked-change listener.
		holder.mCheckBoxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				holder.mCheckBox.setChecked(!holder.mCheckBox.isChecked());
			}
		});
		
		// The path tag lets the async callback find this ImageView only while it still shows this
		// path. Once the view is recycled for another item, findViewWithTag no longer returns it,
		// and the late bitmap is not set on it.
		holder.mImageView.setTag(path);
		// The listener is rebound on every call because a recycled view would otherwise still
		// write to the position it was first built for.
		holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				model.put(position, isChecked);
				model.update();
			}
		});
		
		// Restores the stored selection for this position, since a recycled checkbox may still
		// hold another item's state.
		holder.mCheckBox.setChecked(model.isChecked(position));
		
		if (media instanceof Image) {
			holder.mVideo.setVisibility(View.GONE);
			holder.mSize.setVisibility(View.GONE);
		} else {
			holder.mVideo.setVisibility(View.VISIBLE);
			holder.mSize.setVisibility(View.VISIBLE);
			holder.mSize.setText(Formatter.formatFileSize(SnApp.getAppContext(), media.getSize()));
		}
		
		//*****************把要显示的图片显示 *********************************
		Bitmap bitmap = null;
		// A non-null return is shown now; a null one leaves the placeholder set below until
		// onImageLoader delivers the bitmap.
		bitmap = NativeImageLoader.getInstance().loadNativeImage(media, this.mPoint, new NativeImageLoader.NativeImageCallBack() {
                      public void onImageLoader(Bitmap bitmap, String path) {
				    	  ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
		                if (bitmap != null && mImageView != null) {		            	
		                    	mImageView.setImageBitmap(bitmap);
		                        
		                }		        
				}
			});
		if (bitmap != null) {
			holder.mImageView.setImageBitmap(bitmap);
		} else {
			holder.mImageView.setImageResource(R.drawable.snim_pic);
		}

		return convertView;
	}
	
	/**
	 * Swaps in a new Model and asks the grid to rebind every visible cell against it.
	 */
	public synchronized void updateList(Model model){
		this.model = model;
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		MeasurableImageView mImageView;
		public CheckBox mCheckBox;
		public View mCheckBoxLayout;
		public IconText mVideo;
		public TextView mSize;
	}
}
