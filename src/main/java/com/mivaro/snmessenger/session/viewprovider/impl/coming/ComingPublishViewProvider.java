/*
 * Builds the row for a meeting notice carried by the message, using its own ViewHolder subclass.
 * The notice's id, time, title and content are read once per call into final locals, which the two
 * listeners capture. A long press opens a popup menu whose single item copies the title and
 * content to the clipboard. A tap starts MeetingPublishDetail with the notice fields and a room id
 * taken from the message user before the first "@", and marks the content as not editable.
 */
package com.mivaro.snmessenger.session.viewprovider.impl.coming;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.meetingInfo.MeetingPublish;
import com.mivaro.snmessenger.meetingInfo.MeetingPublishAdapter;
import com.mivaro.snmessenger.meetingInfo.MeetingPublishDetail;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.viewprovider.IViewProvider;
import com.mivaro.snmessenger.session.viewprovider.MultiAdapter;
import com.mivaro.snmessenger.session.viewprovider.SessionViewHolder;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.LongClickPopUpMenu;
import com.mivaro.snmessenger.widget.LongClickPopUpMenu.Source;

public class ComingPublishViewProvider implements IViewProvider {

	@Override
	public View getItemView(final SessionActivity activity, MultiAdapter adapter,
			View convertView, LayoutInflater inflater, int position, final MessageData data) {
		ViewHolder holder = null;
		// The message must carry a notice, because publish is used with no null check.
		final MeetingPublish publish = data.getMeetingNotice();
		final String nid = publish.getNid();
		final long time = publish.getTime();
		final String pbTitle = publish.getPbTitle();
		final String pbContent = publish.getPbContent();
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.metting_publish_list_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.pb_time);
			holder.pbTitle = (TextView) convertView.findViewById(R.id.pb_title);
			holder.pbContent = (TextView) convertView.findViewById(R.id.pb_content);
			holder.line = convertView.findViewById(R.id.cut_line);
			holder.writer = convertView.findViewById(R.id.pb_writer);
			holder.pbLayout = convertView.findViewById(R.id.pb_layout);
			// The divider and writer views are hidden once, at inflation. A recycled row was
			// inflated here too, so they stay hidden.
			holder.line.setVisibility(View.GONE);
			holder.writer.setVisibility(View.GONE);
			convertView.setTag(holder);
		}
		holder.pbLayout.setOnLongClickListener(new OnLongClickListener() {
			// A new menu is built on each long press and kept in this field, so the copy item's
			// listener can dismiss the same menu.
			LongClickPopUpMenu longClick;
			@Override
			public boolean onLongClick(View v) {
				longClick = new LongClickPopUpMenu(activity, v, Source.Contacts);
				longClick.addMenuItem(R.string.ttf_window_back,
						R.string.copy_text, new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The text is copied as "title:content"; for example, the title
								// Budget and the content Due Friday give "Budget:Due Friday".
								SnApp.copyToClipboard(pbTitle + ":" + pbContent);
								longClick.dismissMenu();
							}
				});
				longClick.showPopMenu();
				return true;
			}
		});
		holder.pbLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String roomId = "";
				try {
					// The room id is the text before the first "@", and a user with no "@" gives
					// the whole string. Any exception, such as one from a null user, is logged and
					// leaves roomId empty.
					roomId = data.getUser().split("@")[0];
				} catch (Exception e) {
					LogX.e("ComingPublishViewProvider", e.toString());
				}
				Intent intent = new Intent();
				intent.setClass(activity, MeetingPublishDetail.class);
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.NID", nid);
				intent.putExtra("com.mivaro.saas.extra.ROOM_ID", "" + roomId);
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT", pbContent);
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT.TIME", time);
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.PB_TITLE", pbTitle);
				// The detail screen opens read-only for this incoming notice.
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT.EDITABLE",false);
				activity.startActivity(intent);
			}
		});
		// MeetingPublishAdapter.millsToDate turns the notice's millisecond time into the text
		// shown.
		holder.time.setText(MeetingPublishAdapter.millsToDate(time));
		// The title is shown with the fixed prefix "[公告]" in front of it.
		holder.pbTitle.setText("[公告]" + pbTitle);
		holder.pbContent.setText(pbContent);
		return convertView;
	}

	/**
	 * Holder for the notice row, kept as the inflated view's tag. MultiAdapter reads every row's
	 * tag as a SessionViewHolder.
	 */
	static class ViewHolder extends SessionViewHolder {
		TextView time;
		TextView pbTitle;
		TextView pbContent;
		View line;
		View writer;
		View pbLayout;
	}

}
