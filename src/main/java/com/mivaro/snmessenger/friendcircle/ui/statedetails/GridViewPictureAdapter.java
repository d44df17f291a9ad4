/*
 * Fills a grid with thumbnails of one state's pictures. getView reuses recycled cells through a
 * CellHolder tag. It shows a placeholder when there is no thumbnail, no mounted SD card or any
 * error. Otherwise it looks the thumbnail up in PhotoContainer's memory cache by its path string,
 * decoding and caching it on a miss. The list is kept by reference and read on every call.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStatePic;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class GridViewPictureAdapter extends BaseAdapter
{
    private final List<DynamicStatePic> picItemList;
    /**
     * Held weakly so the adapter does not keep the activity alive; it is read only when a new cell
     * is inflated.
     */
    private final WeakReference<Context> mContext;
    public static final int REFRESH_THE_PIC = 5;

    /**
     * The two string arguments are not used.
     */
    public GridViewPictureAdapter(Context context, List<DynamicStatePic> pictureList, String unused1, String unused2)
    {
        this.picItemList = pictureList;
        this.mContext = new WeakReference<Context>(context);
    }

    public int getCount()
    {
        return this.picItemList.size();
    }

    public Object getItem(int position)
    {
        return this.picItemList.get(position);
    }

    public long getItemId(int position)
    {
        // The position serves as the id, so an id follows the list order, not the picture.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        CellHolder cellHolder;
        // A recycled view already carries its CellHolder, so findViewById runs once per inflated
        // cell.
        if (convertView != null) {
            cellHolder = (CellHolder)convertView.getTag();
        } else {
            cellHolder = new CellHolder();
            convertView = LayoutInflater.from(this.mContext.get()).inflate(R.layout.adapter_pictures, null);
            cellHolder.picture = (ImageView)convertView.findViewById(R.id.picture);
            convertView.setTag(cellHolder);
        }

        DynamicStatePic picItem = this.picItemList.get(position);
        if (picItem.getThumbnail() != null)
            try {
                if (!FileUtil.isSDCARDMounted()) {
                    cellHolder.picture.setBackgroundResource(R.drawable.snim_pic);
                } else {
                    // The key is the thumbnail string itself, so a path decoded once is reused by
                    // later cells.
                    CacheableBitmapDrawable thumbnailBitmapDrawable = getPhotoFromMemCache(picItem.getThumbnail());
                    if (null == thumbnailBitmapDrawable) {
                        thumbnailBitmapDrawable = PhotoContainer.decodeImageUri2(picItem.getThumbnail());
                        addPhotoToMemoryCache(picItem.getThumbnail(), thumbnailBitmapDrawable);
                    }

                    cellHolder.picture.setBackgroundDrawable(thumbnailBitmapDrawable);
                }
            } catch (Exception e) {
                cellHolder.picture.setBackgroundResource(R.drawable.snim_pic);
            }
        else cellHolder.picture.setBackgroundResource(R.drawable.snim_pic);

        return convertView;
    }

    private void addPhotoToMemoryCache(String key, CacheableBitmapDrawable value)
    {
        PhotoContainer.addPhotoToMemoryCache(key, value);
    }

    private CacheableBitmapDrawable getPhotoFromMemCache(String key)
    {
        return PhotoContainer.getPhotoFromMemCache(key);
    }

    class CellHolder
    {
        ImageView picture;
    }
}
