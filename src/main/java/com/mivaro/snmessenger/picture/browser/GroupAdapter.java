/*
 * Lists one row per photo folder, showing the folder name, its item count and a thumbnail of the
 * folder's top media item. getView reuses row views through a ViewHolder stored as the row's tag.
 * It also tags each row's image view with the top item's path, so thumbnails loaded later by
 * NativeImageLoader reach the right row by searching the list view for that tag. All rows share
 * one Point that records the size the image view last measured to, and that size is passed to the
 * loader.
 */
package com.mivaro.snmessenger.picture.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.BounceListView;

import java.util.List;

class GroupAdapter extends BaseAdapter {


    private final List<ImageBean> list;

    /**
     * Shared by every row and overwritten on each measure pass, so until any row has been measured
     * the loader receives a size of 0 by 0.
     */
    final Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象
    /**
     * 显示分组的ListView，用于按tag查找图片控件
     */
    final BounceListView mListView;
    protected LayoutInflater mInflater;

    public GroupAdapter(Context context, List<ImageBean> list, BounceListView mListView) {


        this.list = list;

        this.mListView = mListView;

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        ImageBean imageBean = list.get(position);

        String path = imageBean.getTopMedia().getPath();

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.grid_group_item, null);

            holder.mImageView = (MeasurableImageView) convertView.findViewById(R.id.group_image);

            holder.mTextViewTitle = (TextView) convertView.findViewById(R.id.group_title);

            holder.mTextViewCounts = (TextView) convertView.findViewById(R.id.group_count);

            holder.mImageView.setOnMeasureListener(new MeasurableImageView.OnMeasureListener() {
				
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder)convertView.getTag();

        }

        holder.mTextViewTitle.setText(imageBean.getFolderName());
        holder.mTextViewCounts.setText("" + imageBean.getImageCounts());
        // Set before loading starts, because the callback finds its target view by this tag; a
        // recycled row re-tagged with another path no longer matches, so a late bitmap never lands
        // in the wrong row.
        holder.mImageView.setTag(path);

        /**
         * 利用NativeImageLoader类加载本地图片
         */
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imageBean.getTopMedia(), mPoint, new NativeImageLoader.NativeImageCallBack() {

            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView mImageView = (ImageView) mListView.findViewWithTag(path);
                if (bitmap != null && mImageView != null) {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });

        // A non-null return is shown at once; otherwise the placeholder stays until the callback
        // delivers the image.
        if (bitmap != null) {
            holder.mImageView.setImageBitmap(bitmap);
        } else {
            holder.mImageView.setImageResource(R.drawable.snim_pic);
        }

        return convertView;
     }

    static class ViewHolder
    {
        MeasurableImageView mImageView;
        TextView mTextViewTitle;
        TextView mTextViewCounts;
    }
}
