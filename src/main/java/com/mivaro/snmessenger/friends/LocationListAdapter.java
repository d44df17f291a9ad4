/*
 * Binds the discovery result list to location_friends_item rows that show the name, an old-friend
 * marker, the avatar, gender, a rounded distance and the signature. getView reuses recycled rows
 * through a ViewHolder stored as each row's tag and formats the distance with formatDistance. Rows
 * are split into two view types: the last position and all others.
 */
package com.mivaro.snmessenger.friends;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;

public class LocationListAdapter extends BaseAdapter {

    public static final String FLAG_OLD_FRIEND = "old";

    public static final String FLAG_NEW_FRIEND = "new";

    private final int NOT_BOTTOM = 0; // 列表item非最后一个

    private final int IS_BOTTOM = (NOT_BOTTOM + 1); // 列表item最后一个

    private final int TYPE_MAX_COUNT = (IS_BOTTOM + 1); // 列表item的类型数量

    private ArrayList<FrdsResult> mResultList = null;

    private LayoutInflater mInflater = null;

    private static final String tag = "LocationListAdapter";

    /**
     * Reassigned on every getView call to the holder of the row being bound; it carries no state
     * from one call to the next.
     */
    private ViewHolder viewHolder = null;

    static class ViewHolder {
        CircleView headIcon;
        TextView tvName;
        TextView tvFrd;
        TextView tvSex;
        TextView tvLocation;
        TextView sign;
    }

    public LocationListAdapter(Context context, ArrayList<FrdsResult> mResultList) {
        this.mResultList = mResultList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public Object getItem(int position) {
        return mResultList == null ? null : mResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Expects a numeric string in metres, since a parse failure throws out of getView. Rounds the
     * distance up to the next hundred metres: 250.7 truncates to 250, rounds to 300 and shows
     * 300米以内. A distance of exactly 0 still shows 100米以内 because hundred is raised to 1.
     */
    private String formatDistance(String strDistance) {
        int distance = (int) Float.parseFloat(strDistance);
        int meter = distance % 100; // 获取余数
        if (meter > 0) {// 有余数需要加1
            meter = distance / 100 * 100 + 100;
        } else {
            meter = distance / 100 * 100;
        }
        int hundred = meter / 100;
        String strDis = "";

        if (hundred <= 0) {
            hundred = 1;
        }
        strDis = String.valueOf(hundred) + "00" + "米以内";
        String strKm = "";
        // Switches to kilometres only when the rounded metres reach 2000, truncating the result:
        // 2500 gives 2公里以内, while 1500 stays 1500米以内.
        if (meter / 1000 > 1) {
            strKm = String.valueOf(meter / 1000) + "公里以内";
            strDis = strKm;
        }
        
        // 距离过远时不显示
        if (hundred > 100000) {
            return "";
        }
        return strDis;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row gets IS_BOTTOM, so getViewTypeCount must stay at TYPE_MAX_COUNT (2)
        // for the list to accept both type values.
        return (getCount() == position + 1 ? IS_BOTTOM : NOT_BOTTOM);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mResultList == null || mResultList.isEmpty()) {
            return null;
        }
        final FrdsResult result = mResultList.get(position);
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled row still shows the previous avatar, so it is cleared before the new one
            // is set.
            viewHolder.headIcon.setImageDrawable(null);
        } else {
            convertView = mInflater.inflate(R.layout.location_friends_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.ItemName);
            viewHolder.tvFrd = (TextView) convertView.findViewById(R.id.ItemFrd);
            viewHolder.headIcon = (CircleView) convertView.findViewById(R.id.user_header);
            viewHolder.tvSex = (TextView) convertView.findViewById(R.id.ItemSex);
            viewHolder.tvLocation = (TextView) convertView.findViewById(R.id.ItemLocation);
            viewHolder.sign = (TextView) convertView.findViewById(R.id.signature);
            convertView.setTag(viewHolder);
        }
        String name = result.getName();
        if (TextUtils.isEmpty(name)) {
            // Falls back to the card id when the result has no name.
            name = result.getCardId();
        }
        if (LocationFriends.IS_OLD_FRIEND == result.getFriendstatus()) {
            viewHolder.tvFrd.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvFrd.setVisibility(View.GONE);
        }
        viewHolder.tvName.setText(name);
        CacheableBitmapDrawable portrait = null;
        // The avatar is decoded from the local path only when external storage is mounted; a null
        // path, unmounted storage, a null decode or any exception shows portrait_default instead.
        if (null != result.getLocalpath()) {
            try {
                if (!FileUtil.isSDCARDMounted()) {
                    viewHolder.headIcon.setImageResource(R.drawable.portrait_default);
				} else {
					portrait = PhotoContainer.decodeImageUri2(result
							.getLocalpath());
					if (null != portrait) {
						viewHolder.headIcon.setImageDrawable(portrait);
					} else {
						viewHolder.headIcon
								.setImageResource(R.drawable.portrait_default);
					}
				}
            } catch (Exception e) {
                viewHolder.headIcon.setImageResource(R.drawable.portrait_default);
                LogX.e(tag, e.toString());
            }
        } else {
            viewHolder.headIcon.setImageResource(R.drawable.portrait_default);
        }
        String sex = result.getGender();
        if (!TextUtils.isEmpty(sex)) {
            int isex = -1;
            try {
                // Gender "1" shows male and "0" shows female. Any other number, or text that fails
                // to parse and so leaves isex at -1, shows 保密, and an empty gender shows the
                // space2 string.
                isex = Integer.parseInt(sex);
            } catch (NumberFormatException e) {
                LogX.e(tag, " ---error getView--");
            }
            if (1 == isex) {
                viewHolder.tvSex.setText(R.string.male);
            } else if (isex == 0) {
                viewHolder.tvSex.setText(R.string.female);
            } else {
                viewHolder.tvSex.setText("保密");
            }
        } else {
            viewHolder.tvSex.setText(R.string.space2);
        }
        String location = result.getLocation();
        if (!TextUtils.isEmpty(location)) {
            viewHolder.tvLocation.setText(formatDistance(result.getLocation())); // 设置位置信息须转成整数千米或百米显示
        } else {
            viewHolder.tvLocation.setText("");
        }
        
        // An empty signature hides the view with GONE, so it takes no space in the row.
        if(TextUtils.isEmpty(result.getSign())){
        	viewHolder.sign.setVisibility(View.GONE);
        }else{
        	viewHolder.sign.setVisibility(View.VISIBLE);
        	viewHolder.sign.setText(result.getSign());
        }
        return convertView;
    }
}
