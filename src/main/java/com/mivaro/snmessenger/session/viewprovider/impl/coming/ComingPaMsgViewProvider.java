/*
 * Builds the row for an incoming public-account message, which has no avatar. The message is
 * turned into a PaMsgEntity, and its title, summary and local cover path fill the row. The cover
 * is shown only when its file exists, either taken from SessionTools' memory cache keyed by the
 * path or scaled by SizeBitmap and then cached; otherwise the image view stays hidden. A click on
 * the detail area goes to OnClickPaMsgShowDetail, and a long press on the outer layout goes to
 * TvContentListener.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.coming;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.publicaccount.PaMsgEntity;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.listener.OnClickPaMsgShowDetail;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.tools.SizeBitmap;

import java.io.File;

public class ComingPaMsgViewProvider implements IViewProvider {

	@Override
	public View getItemView(SessionActivity activity, MultiAdapter adapter,
			View convertView, LayoutInflater inflater, int position, MessageData msg) {
		SessionViewHolder holder;
		if (convertView == null) {
			holder = new SessionViewHolder();
			convertView = inflater.inflate(R.layout.chat_list_left_item_pa_msg,
					null);
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			// This layout has no avatar view, so the holder's headIcon is set to null explicitly.
			holder.headIcon = null;
			holder.mLayoutTansRecord = convertView.findViewById(R.id.pa_layout);
			holder.tansfPic = (ImageView) convertView.findViewById(R.id.pa_msg_image);
			// The title and the detail area reuse the holder's generic fields locateInfo and
			// mLayoutTansVcard.
			holder.locateInfo = (TextView) convertView.findViewById(R.id.pa_msg_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.pa_msg_content);
			holder.mLayoutTansVcard = convertView.findViewById(R.id.lay_show_detail);
			convertView.setTag(holder);
		} else {
			holder = (SessionViewHolder) convertView.getTag();
		}
		adapter.setmMapViewHolder2MsgId(holder, msg);
		adapter.viewShowTime(position, msg, holder);

		PaMsgEntity entity = new PaMsgEntity().fromMessageData(msg);
		holder.locateInfo.setText(entity.getTitle());
		holder.tvContent.setText(entity.getSummary());
		// The image view is hidden first, so a cover shown by a recycled row is cleared. It
		// becomes visible again only when a drawable is actually set.
		holder.tansfPic.setVisibility(View.GONE);
		String coverPath = entity.getLocalCover();
		// An empty path and a path whose file is missing take the same route, hiding the image and
		// clearing its background.
		if(!TextUtils.isEmpty(coverPath) && new File(coverPath).exists()) {
			BitmapDrawable sourceDrawable = SessionTools.getBitmapFromMemCache(coverPath);
			if(sourceDrawable != null) {
				holder.tansfPic.setVisibility(View.VISIBLE);
				holder.tansfPic.setBackgroundDrawable(sourceDrawable);
			}else {
				BitmapDrawable backdrop = SizeBitmap.backSizeBitmap(Uri.fromFile(new File(coverPath))); //压缩显示
				if(backdrop != null) {
					holder.tansfPic.setVisibility(View.VISIBLE);
					holder.tansfPic.setBackgroundDrawable(backdrop);
					SessionTools.addBitmapToMemoryCache(coverPath, backdrop);
				}else {
					// When scaling returns null, the view stays hidden from the earlier step and
					// only its background is cleared.
					holder.tansfPic.setBackgroundDrawable(null);
				}
			}
		}else {
			holder.tansfPic.setVisibility(View.GONE);
			holder.tansfPic.setBackgroundDrawable(null);
		}
		holder.mLayoutTansVcard.setOnClickListener(new OnClickPaMsgShowDetail(msg, activity));
		holder.mLayoutTansRecord.setOnLongClickListener(new TvContentListener(msg, activity));
		return convertView;
	}

}
