/*
 * Builds the chat-list row for an outgoing contact-card message. It inflates a new holder or
 * reuses the tagged one, then wires a click to CheckVardListener with the card person's JID and a
 * long click to TvContentListener. It then chooses the card's portrait from the photo value on the
 * message, either decoding it now or starting an asynchronous fetch. Last it fills the card's name
 * and ID text before the adapter sets avatar and status.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.outgoing;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.session.listener.CheckVardListener;
import com.mivaro.snmessenger.session.listener.DownloadPhotoCompleteCallback;
import com.mivaro.snmessenger.session.listener.TvContentListener;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;

public class OutPaMsgViewProvider implements IViewProvider {
	private final String tag = "OutPaMsgViewProvider";

	@Override
	public View getItemView(SessionActivity activity, MultiAdapter adapter, View convertView, LayoutInflater inflater,
							int position, MessageData messageData) {
		SessionViewHolder holder = null;
		if (null == convertView) {
			holder = new SessionViewHolder();
			convertView = inflater.inflate(R.layout.chat_list_right_item_vcard, null);
			holder.sendFail = (ImageView) convertView.findViewById(R.id.send_fail_pic);
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.headIcon = (CircleView) convertView.findViewById(R.id.user_header);
			holder.mLayoutTansVcard = convertView.findViewById(R.id.vcard_show);
			holder.progress2 = (ProgressBar) convertView.findViewById(R.id.sending_progressbar);
			holder.ampStatus = (TextView) convertView.findViewById(R.id.tv_ampStatus);
			convertView.setTag(holder);
		} else {
			holder = (SessionViewHolder) convertView.getTag();
		}
		// The holder is registered with the adapter and the time header is handled before any row
		// content is set.
		adapter.setmMapViewHolder2MsgId(holder, messageData);
		adapter.viewShowTime(position, messageData, holder);
		// Nothing later in this method hides the failure icon again.
		holder.sendFail.setVisibility(View.VISIBLE);
		holder.mLayoutTansVcard.setVisibility(View.VISIBLE);

		holder.mLayoutTansVcard.setOnClickListener(new CheckVardListener(messageData.getVCardPersonJID(), null, activity));
		holder.mLayoutTansVcard.setOnLongClickListener(new TvContentListener(messageData, activity));

		ImageView vcardIcon = (ImageView) holder.mLayoutTansVcard
				.findViewById(R.id.vcard_pic);
		// The portrait rules are: an empty value or the literal text "null" gives the default
		// portrait. A system avatar value is decoded directly. Otherwise the local attachment file
		// is decoded, or, if there is none, the photo is fetched. Any decode that returns null
		// falls back to the default portrait.
		String iconBase64Str = messageData.getVCardPhotoUrl();
		if (TextUtils.isEmpty(iconBase64Str) || "null".equals(iconBase64Str))
			vcardIcon.setImageResource(R.drawable.portrait_default);
		else {
			if (StaticPhotos.isSystemAvatar(iconBase64Str)) {
				Bitmap bm = SessionTools.decodeImageUri(iconBase64Str);
				if (bm != null) {
					vcardIcon.setImageDrawable(new BitmapDrawable(SnApp
							.getAppContext().getResources(), bm));
				} else {
					vcardIcon
							.setImageResource(R.drawable.portrait_default);
				}
			} else {
				String attachmentFileName = messageData.getAttachmentFileName();
				// No local file exists yet, so DownloadPhotoCompleteCallback, holding this
				// ImageView, receives the fetched photo. No placeholder is set first, so a
				// recycled row shows its earlier image until the callback runs. An exception is
				// only logged.
				if (TextUtils.isEmpty(attachmentFileName)) {
					try {
						DownloadPhotoCompleteCallback callback = new
								DownloadPhotoCompleteCallback(vcardIcon, messageData);
						FriendUtils.syncStrangePhoto(messageData.getVCardPhotoUrl(), callback);
					} catch (Exception e) {
						LogX.e(tag, "" + e.getMessage());
					}
				} else {
					Bitmap bm = SessionTools.decodeImageUri(attachmentFileName);
					if (bm != null) {
						vcardIcon.setImageDrawable(new BitmapDrawable(SnApp
								.getAppContext().getResources(), bm));
					} else {
						vcardIcon
								.setImageResource(R.drawable.portrait_default);
					}
				}
			}
		}

		// The name and ID views have no holder fields, so they are looked up inside the card
		// layout on every bind.
		TextView vcardName = (TextView) holder.mLayoutTansVcard
				.findViewById(R.id.vcard_username);
		vcardName.setText(messageData.getVCardPersonName());// 作者姓名
		TextView vcardUserID = (TextView) holder.mLayoutTansVcard
				.findViewById(R.id.vcard_nikename);
		vcardUserID.setText(messageData.getVCardPersonID());// 作者Id

		adapter.viewMyPhotoAndStatus(messageData, holder, activity);
		return convertView;
	}
}
